package com.example.mideaoem.model;

/**
 * The current home group (Content.currFamily).
 */
public class FamilyInfo {
}
