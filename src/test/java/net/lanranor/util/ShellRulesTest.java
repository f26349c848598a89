/*
 * Checks small helpers the screens use: email validation, hyperlink detection within a length
 * limit, and time formatting in a given zone.
 */
package net.lanranor.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The small rules the shell's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    @Test
    public void emailsLinksAndTimes() {
        assertTrue(EmailValidator.isInvalid(""));
        assertTrue(EmailValidator.isInvalid("ana@"));
        // Surrounding spaces do not make an address invalid.
        assertFalse(EmailValidator.isInvalid(" ana@demo.test "));

        assertTrue(LinkUtils.Companion.stringHasHyperlink("see https://demo.test/a", 10));
        // With limit 10, a link starting at index 4 is detected but one starting at index 28 is
        // not.
        assertFalse(LinkUtils.Companion.stringHasHyperlink("a long text before the link https://demo.test/a", 10));
        assertFalse(LinkUtils.Companion.stringHasHyperlink(null, 10));

        // 2026-01-15 12:00 UTC, shown in the sub-event's own zone
        long noon = 1768478400000L;
        assertEquals("12:00", DateFormatter.format(noon, "HH:mm", "Europe/Lisbon"));
        // Lisbon is on UTC in January and São Paulo three hours behind, giving 12:00 and 09:00.
        assertEquals("09:00", DateFormatter.format(noon, "HH:mm", "America/Sao_Paulo"));
        assertEquals("09h às 10h30", DateFormatter.correctTime("09h00 às 10h30"));
        assertEquals("10h00m", DateFormatter.correctTime("10h00m"));
    }
}
