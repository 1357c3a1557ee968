package com.pax.dal.entity;

/**
 * Stand-in for the Pax terminal SDK (NeptuneLite DAL): the contactless card types polled for.
 */
public enum EDetectMode {
    ISO14443_AB
}
