/*
 * Mutable bean that implements ComponentInfo and describes one component: its group, artifact,
 * version and hash, match state, declared, observed and overridden license sets, vulnerabilities,
 * policy alerts, license threat data and identification source. Which constructor is used decides
 * whether the collections start empty or null, and every getter and setter passes the stored
 * collection itself rather than a copy. getDeclaredLicenseIds and getObservedLicenseIds derive id
 * sets from the license sets through toLicenseIds.
 */
package com.telralix.clm.dto.model.ide;

import com.telralix.clm.dto.model.ComponentInfo;
import com.telralix.clm.dto.model.License;
import com.telralix.clm.dto.model.SecurityVulnerability;
import com.telralix.clm.dto.model.policy.PolicyAlert;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ComponentDetails
  implements ComponentInfo
{
  private String groupId;
  private String artifactId;
  private String version;
  private String hash;
  private String matchState;
  private Set<License> declaredLicenses;
  private Set<License> observedLicenses;
  private Set<License> overriddenLicenses;
  private Long catalogDate;
  private Integer relativePopularity;
  private List<SecurityVulnerability> securityVulnerabilities;
  private String website;
  private List<PolicyAlert> policyAlerts;
  private Integer licenseThreatLevel;
  private List<String> licenseThreatGroupNames;
  /**
   * Defaults to false when never set.
   */
  private boolean majorRevisionStep;
  private String identificationSource;
  private String identificationSourceComment;
  
  /**
   * Leaves every collection field null, so the collection getters return null until set;
   * addSecurityVulnerability still works because it creates its list on demand.
   */
  public ComponentDetails() {}
  
  /**
   * Creates insertion-ordered empty sets for the three license fields and an empty vulnerability
   * list; policyAlerts and licenseThreatGroupNames stay null.
   */
  public ComponentDetails(String groupId, String artifactId, String version)
  {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    observedLicenses = new LinkedHashSet<License>();
    declaredLicenses = new LinkedHashSet<License>();
    overriddenLicenses = new LinkedHashSet<License>();
    securityVulnerabilities = new ArrayList<SecurityVulnerability>();
  }
  
  public String getArtifactId() {
    return artifactId;
  }
  
  public Long getCatalogDate() {
    return catalogDate;
  }
  
  /**
   * Returns the stored set itself, so changes made through the returned set alter this object.
   */
  public Set<License> getDeclaredLicenses() {
    return declaredLicenses;
  }
  
  public String getGroupId() {
    return groupId;
  }
  
  public Set<License> getObservedLicenses() {
    return observedLicenses;
  }
  
  public Set<License> getOverriddenLicenses() {
    return overriddenLicenses;
  }
  
  public List<PolicyAlert> getPolicyAlerts() {
    return policyAlerts;
  }
  
  public Integer getRelativePopularity() {
    return relativePopularity;
  }
  
  public List<SecurityVulnerability> getSecurityVulnerabilities() {
    return securityVulnerabilities;
  }
  
  public String getVersion() {
    return version;
  }
  
  public void setArtifactId(String artifactId) {
    this.artifactId = artifactId;
  }
  
  public void setCatalogDate(Long catalogDate) {
    this.catalogDate = catalogDate;
  }
  
  /**
   * Stores the caller's set as is, including null, which makes getDeclaredLicenseIds return null.
   */
  public void setDeclaredLicenses(Set<License> declaredLicenses) {
    this.declaredLicenses = declaredLicenses;
  }
  
  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }
  
  public void setObservedLicenses(Set<License> observedLicenses) {
    this.observedLicenses = observedLicenses;
  }
  
  public void setOverriddenLicenses(Set<License> overriddenLicenses) {
    this.overriddenLicenses = overriddenLicenses;
  }
  
  public void setPolicyAlerts(List<PolicyAlert> policyAlerts) {
    this.policyAlerts = policyAlerts;
  }
  
  /**
   * Takes a primitive int and boxes it, so this setter cannot reset the field to null;
   * getRelativePopularity returns null only while it was never set.
   */
  public void setRelativePopularity(int relativePopularity) {
    this.relativePopularity = Integer.valueOf(relativePopularity);
  }
  
  public void setSecurityVulnerabilities(List<SecurityVulnerability> securityVulnerabilities) {
    this.securityVulnerabilities = securityVulnerabilities;
  }
  
  /**
   * Null entries are dropped; otherwise this adds to whatever list is set, creating one when the
   * list was never created or was set to null, and fails on a list that rejects adds.
   */
  public void addSecurityVulnerability(SecurityVulnerability securityVulnerability) {
    if (securityVulnerability == null) {
      return;
    }
    if (securityVulnerabilities == null) {
      securityVulnerabilities = new ArrayList<SecurityVulnerability>();
    }
    securityVulnerabilities.add(securityVulnerability);
  }
  
  public void setVersion(String version) {
    this.version = version;
  }
  
  public Integer getLicenseThreatLevel() {
    return licenseThreatLevel;
  }
  
  public void setLicenseThreatLevel(Integer licenseThreatLevel) {
    this.licenseThreatLevel = licenseThreatLevel;
  }
  
  public List<String> getLicenseThreatGroupNames() {
    return licenseThreatGroupNames;
  }
  
  public void setLicenseThreatGroupNames(List<String> licenseThreatGroupNames) {
    this.licenseThreatGroupNames = licenseThreatGroupNames;
  }
  
  public String getHash()
  {
    return hash;
  }
  
  public void setHash(String hash) {
    this.hash = hash;
  }
  
  public String getMatchState()
  {
    return matchState;
  }
  
  public void setMatchState(String matchState) {
    this.matchState = matchState;
  }
  
  /**
   * Builds a fresh id set from the declared licenses on each call, returning null when that set is
   * null.
   */
  public Set<String> getDeclaredLicenseIds()
  {
    return toLicenseIds(getDeclaredLicenses());
  }
  
  public Set<String> getObservedLicenseIds()
  {
    return toLicenseIds(getObservedLicenses());
  }
  
  /**
   * Returns null rather than an empty set when the source is null, and otherwise a new set in the
   * source's iteration order. Licenses sharing an id collapse to one entry, so the result can be
   * smaller than the input, e.g. licenses with ids A, B, A give {A, B}. A null element in the
   * source throws NullPointerException on getLicenseId.
   */
  private Set<String> toLicenseIds(Set<License> licenses) {
    if (licenses == null)
      return null;
    Set<String> licIds = new LinkedHashSet<String>();
    for (License license : licenses) {
      licIds.add(license.getLicenseId());
    }
    return licIds;
  }
  
  public boolean isMajorRevisionStep() {
    return majorRevisionStep;
  }
  
  public void setMajorRevisionStep(boolean majorRevisionStep) {
    this.majorRevisionStep = majorRevisionStep;
  }
  
  public String getIdentificationSource()
  {
    return identificationSource;
  }
  
  public void setIdentificationSource(String identificationSource) {
    this.identificationSource = identificationSource;
  }
  
  public String getIdentificationSourceComment() {
    return identificationSourceComment;
  }
  
  public void setIdentificationSourceComment(String identificationSourceComment)
  {
    this.identificationSourceComment = identificationSourceComment;
  }
  
  public String getWebsite()
  {
    return website;
  }
  
  public void setWebsite(String website) {
    this.website = website;
  }
}
