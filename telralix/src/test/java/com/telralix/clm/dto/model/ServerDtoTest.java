/*
 * Checks three groups of server data objects. A scan receipt joins its relative URLs onto a base
 * URL. Component details collect license ids and security vulnerabilities. Stage type ids are
 * validated and the notify action reports its id.
 */
package com.telralix.clm.dto.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telralix.clm.dto.model.ide.ComponentDetails;
import com.telralix.clm.dto.model.policy.NotifyAction;
import com.telralix.clm.dto.model.policy.Stage;

import java.util.Arrays;

import org.junit.Test;

public class ServerDtoTest
{
  @Test
  public void scanReceiptResolvesUrlsAgainstBase() throws InterruptedException {
    ScanReceipt receipt = new ScanReceipt();
    receipt.setReportUrl("report/1");
    receipt.setPdfUrl("pdf/1");
    // The joined URL comes out the same whether or not the base ends in a slash.
    assertEquals("http://localhost/report/1", receipt.resolveReportUrl("http://localhost"));
    assertEquals("http://localhost/pdf/1", receipt.resolvePdfUrl("http://localhost/"));
    // No data URL was set, so resolving it gives null rather than an error.
    assertNull(receipt.resolveDataUrl("http://localhost"));
    try {
      // An empty base is rejected even though there is no data URL to join onto it.
      receipt.resolveDataUrl("");
      fail("empty base");
    }
    catch (IllegalArgumentException expected) {
    }
    // The test only requires this call to return without throwing.
    receipt.waitForReport();
  }

  @Test
  public void componentDetailsListLicenseIdsAndVulnerabilities() {
    ComponentDetails details = new ComponentDetails("g", "a", "1.0");
    details.getDeclaredLicenses().addAll(Arrays.asList(new License("MIT"), new License("Apache-2.0"), new License("MIT")));
    details.getObservedLicenses().add(new License("GPL-3.0"));
    // The duplicate MIT appears once and first-seen order is kept, so the ids are MIT then
    // Apache-2.0.
    assertEquals(Arrays.asList("MIT", "Apache-2.0"), Arrays.asList(details.getDeclaredLicenseIds().toArray()));
    assertEquals(Arrays.asList("GPL-3.0"), Arrays.asList(details.getObservedLicenseIds().toArray()));

    details.addSecurityVulnerability(new SecurityVulnerability());
    // A null vulnerability is ignored, so the count stays at one.
    details.addSecurityVulnerability(null);
    assertEquals(1, details.getSecurityVulnerabilities().size());

    // The no-argument constructor must also give a vulnerability list that accepts additions.
    ComponentDetails empty = new ComponentDetails();
    empty.addSecurityVulnerability(new SecurityVulnerability());
    assertEquals(1, empty.getSecurityVulnerabilities().size());
  }

  @Test
  public void stagesAndNotifyAction() {
    for (String id : Arrays.asList("develop", "build", "stage-release", "release", "operate")) {
      assertTrue(id, Stage.isValidStageTypeId(id));
    }
    // Stage ids are case-sensitive, and null is simply invalid rather than an error.
    assertFalse(Stage.isValidStageTypeId("Build"));
    assertFalse(Stage.isValidStageTypeId(null));
    assertEquals("notify", new NotifyAction().getActionTypeId());
  }
}
