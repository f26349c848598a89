/*
 * Runs list queries with accented, unaccented and differently cased input. The helpers normalise
 * the typed text with StringNormalizer and pass it as the LIKE argument against search_ascii, so
 * results depend on the stored search_ascii and the normalisation agreeing.
 */
package net.lanranor.database;

import net.lanranor.AppTest;
import net.lanranor.model.Company;
import net.lanranor.model.Person;
import net.lanranor.util.StringNormalizer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A list search, as the list screens run it (the typed text normalised as EntityListFragment does,
 * the search_ascii clause as PersonListFragment / CompanyListFragment build it), finds names with
 * and without accents.
 */
public class SearchTest extends AppTest {

    private static List<String> speakers(String typed) {
        List<String> names = new ArrayList<>();
        // For speakers, an empty search drops the clause entirely, so "" lists every speaker,
        // three in the synced data.
        String search = StringNormalizer.normalize(typed);
        for (Person person : Person.retrieveAllData(0, true, "'speaker'", ContentStoreTest.EVENT,
                search.isEmpty() ? "" : " AND person.search_ascii LIKE ? ", false, false, null, null, null, search, null)) {
            names.add(person.getName());
        }
        return names;
    }

    private static List<String> exhibitors(String typed) {
        List<String> names = new ArrayList<>();
        // Exhibitors always get the clause, with the normalised text as its only argument.
        for (Company company : Company.retrieveAllData(0, true, "'exhibitor'", " AND company.search_ascii LIKE ? ",
                false, false, null, null, StringNormalizer.normalize(typed), null)) {
            // Lowercased so the check does not depend on how the name is stored.
            names.add(company.getName().toLowerCase());
        }
        return names;
    }

    @Test
    public void aSearchFindsNamesWithAndWithoutAccents() {
        ContentStoreTest.startSynced();

        // exhibitors "Acme" and "Globex"
        assertEquals("[globex]", exhibitors("Glóbex").toString());
        assertEquals("[acme]", exhibitors("ACMÉ").toString());
        assertEquals("[Helena Prado]", speakers("Hélena").toString());
        // the stand-in's speaker "Inês Araújo"
        assertEquals("[Inês Araújo]", speakers("Araújo").toString());
        assertEquals("[Inês Araújo]", speakers("araujo").toString());
        assertEquals("[Inês Araújo]", speakers("INES").toString());
        // Two words taken from two different speakers' names match nobody, which shows the
        // normalised text is matched as one pattern and not word by word.
        assertEquals("[]", speakers("Araújó Prado").toString());
        assertEquals(3, speakers("").size());
    }
}
