package com.pax.dal.entity;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): which contactless reader.
 */
public enum EPiccType {
    INTERNAL
}
