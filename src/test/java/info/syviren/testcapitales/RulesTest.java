/*
 * Checks two rules of the app through its static helpers: QuizDatabase.saveRecord keeps a record
 * only if it ranks in its category's top ten, and ExtractXmlParser.parseExtract returns the first
 * extract of an XML reply or null. save builds a ten-question record for category 0 with a fixed
 * date and returns what saveRecord returns. The test reads that result as a positive id when the
 * record is stored and -1 when it is refused. parse hands a string to the parser as UTF-8 bytes.
 */
package info.syviren.testcapitales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import info.syviren.testcapitales.database.QuizDatabase;
import info.syviren.testcapitales.model.Record;
import info.syviren.testcapitales.util.AppPreferences;
import info.syviren.testcapitales.util.ExtractXmlParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTestCase {

    private static int save(int hits, String time) {
        Record record = new Record();
        record.setCategory(0);
        record.setHits(hits);
        record.setFailures(10 - hits);
        record.setTime(time);
        record.setDate("15-12-2026");
        return QuizDatabase.saveRecord(record, RuntimeEnvironment.getApplication());
    }

    private static String parse(String xml) {
        return ExtractXmlParser.parseExtract(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void savesARecordOnlyWhereItRanksInTheTopTen() {
        Context context = RuntimeEnvironment.getApplication();
        AppPreferences.load(context);
        // Expected -1 before any other record is saved, so this refusal cannot come from ranking;
        // only the time value differs from the later saves.
        assertEquals(-1, save(10, "1:00:00"));
        int worst = save(1, "01:00");
        assertTrue(worst > 0);
        // Fills the table to ten records with 1 to 10 hits, all at 01:00, so the record worst is
        // the only one with a single hit.
        for (int hits = 2; hits <= 10; hits++) assertTrue(save(hits, "01:00") > 0);
        // Once the table is full, a new record must beat the worst: 0 hits is refused, and 1 hit
        // at the same time is a tie and is refused too.
        assertEquals("no more hits than the worst", -1, save(0, "00:10"));
        assertEquals("a tie with the worst", -1, save(1, "01:00"));
        // Equal hits are ranked by the shorter time, so 1 hit in 00:59 beats the worst and pushes
        // it out.
        int better = save(1, "00:59");
        assertTrue(better > 0);
        ArrayList<Record> records = QuizDatabase.getRecords(0, context);
        // The list stays at ten entries, best first (10 hits at index 0), with the new record last
        // and the evicted one gone.
        assertEquals(10, records.size());
        assertEquals(10, records.get(0).getHits());
        assertEquals(better, records.get(9).getId());
        for (Record record : records) assertTrue(record.getId() != worst);
    }

    @Test
    public void parsesTheFirstExtractOrNull() {
        // Only the first extract counts; a page marked missing and truncated XML both give null
        // rather than an exception.
        assertEquals("First", parse("<api><page><extract>First</extract></page><page><extract>Second</extract></page></api>"));
        assertNull(parse("<api><query><pages><page missing=\"\"/></pages></query></api>"));
        assertNull(parse("<api><page"));
    }
}
