package com.pax.dal.entity;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): what the contactless reader detected.
 */
public class PiccCardInfo {
}
