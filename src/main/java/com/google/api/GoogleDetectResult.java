package com.google.api;

import com.memetix.mst.language.Language;

public class GoogleDetectResult {
    private final Language language;
    private final boolean reliable;
    private final double confidence;

    public GoogleDetectResult(Language language, boolean reliable, double confidence) {
        this.language = language;
        this.reliable = reliable;
        this.confidence = confidence;
    }

    public Language getLanguage() {
        return language;
    }

    public boolean isReliable() {
        return reliable;
    }

    public double getConfidence() {
        return confidence;
    }
}
