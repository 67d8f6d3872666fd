/*
 * Holds the reply to a submitted scan: its id, a wait in seconds before the report is ready, and
 * relative report, PDF and data URLs. The resolve methods join each relative URL onto a server
 * base URL the caller supplies, and waitForReport sleeps for the stated wait.
 */
package com.telralix.clm.dto.model;

import java.io.Serializable;

public class ScanReceipt
    implements Serializable
{
  private static final long serialVersionUID = 3364592229802071709L;
  private String scanId;
  private Long timeToReport;
  private String reportUrl;
  private String pdfUrl;
  private String dataUrl;
  
  public String getScanId() {
    return scanId;
  }
  
  public void setScanId(String scanId) {
    this.scanId = scanId;
  }
  
  public Long getTimeToReport() {
    return timeToReport;
  }
  
  public void setTimeToReport(Long timeToReport) {
    this.timeToReport = timeToReport;
  }
  
  public String getReportUrl() {
    return reportUrl;
  }
  
  public void setReportUrl(String reportUrl) {
    this.reportUrl = reportUrl;
  }
  
  public String resolveReportUrl(String baseUrl) {
    return resolveUrl(baseUrl, getReportUrl());
  }
  
  public String getPdfUrl() {
    return pdfUrl;
  }
  
  public void setPdfUrl(String pdfUrl) {
    this.pdfUrl = pdfUrl;
  }
  
  public String resolvePdfUrl(String baseUrl) {
    return resolveUrl(baseUrl, getPdfUrl());
  }
  
  public String getDataUrl() {
    return dataUrl;
  }
  
  public void setDataUrl(String dataUrl) {
    this.dataUrl = dataUrl;
  }
  
  public String resolveDataUrl(String baseUrl) {
    return resolveUrl(baseUrl, getDataUrl());
  }
  
  private static String resolveUrl(String baseUrl, String relativeUrl) {
    if (baseUrl == null || baseUrl.isEmpty()) {
      throw new IllegalArgumentException("server base URL missing");
    }
    if (relativeUrl == null) {
      return relativeUrl;
    }
    String base = baseUrl;
    if (!base.endsWith("/")) {
      base = base + '/';
    }
    return base + relativeUrl;
  }
  
  /**
   * Blocks the calling thread for timeToReport seconds (5 gives 5000 ms) and returns at once when
   * it is null; an interrupt ends the wait early with InterruptedException.
   */
  public void waitForReport() throws InterruptedException {
    if (getTimeToReport() != null) {
      Thread.sleep(getTimeToReport() * 1000L);
    }
  }
}
