package com.gartanex.qtconnect.model;

/**
 * Reply of retrieve.json: the stored backup (opaque encrypted text), when it was stored, and
 * whether nothing is stored. Read with snake_case field naming (updated_at, is_empty).
 */
public class RetrieveResponseModel {
    public String value;
    public String updatedAt;
    public boolean isEmpty;
}
