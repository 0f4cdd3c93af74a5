package com.valtavo.base.event;

/**
 * Carries the code of one report.
 */
public class ReportEvent {
    /**
     * Public as well as returned by getCode; both give the same value.
     */
    public String code;

    public ReportEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
