/*
 * Runs TableToText and TextToTable against in-memory H2 databases with files in a JUnit temporary
 * folder. The export test checks that an empty field list writes every column and that a listed
 * field missing from a user-set select raises SQLException. The import test loads pipe-separated
 * lines into the listed columns and checks how empty and unlisted dates are stored.
 */
package cn.selrevan.ams.store.text.transform;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export of a table to a text file and import of a text file into a table, on an in-memory H2 database.
 */
class TextTransformTest {

    /**
     * Data check that accepts every row and does no extra processing, so the counts reflect
     * reading and writing alone.
     */
    private static final ExpDataBase ALL_ROWS = new ExpDataBase() {
        @Override
        public int dataCheckAndConvert(Hashtable<String, String> row) {
            return UtilsCommon.CHECK_RETURN_CODE_SUCCESS;
        }

        @Override
        public void doDataProcess(Object... args) {
        }
    };

    @Test
    void exportWritesEveryColumnAndReportsAFailedRow(@TempDir Path dir) throws Exception {
        // A named in-memory H2 database lasts only while a connection to it is open, so all work
        // stays inside this try block.
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:export"); Statement st = conn.createStatement()) {
            st.execute("create table valid_term (id int, date_from varchar(8))");
            st.execute("insert into valid_term values (1, '20240101')");

            // no fields given: every column, also one whose name holds FROM
            Path all = dir.resolve("all.txt");
            TableToText export = new TableToText(conn, "", "valid_term", all.toString());
            export.addDataCheck(ALL_ROWS);
            // The single row gives 1 for both counts.
            assertThat(export.doExportProcess()).containsExactly(1, 1);
            // Values come out in column order, separated by '|', with no trailing separator.
            assertThat(Files.readAllLines(all)).containsExactly("1|20240101");

            // a field the query does not select fails the export
            TableToText missing = new TableToText(conn, "ID,DATE_FROM", "valid_term", dir.resolve("missing.txt").toString());
            // This query selects only ID, so DATE_FROM from the field list cannot be read.
            missing.setUserSelectSql("select ID from VALID_TERM");
            missing.addDataCheck(ALL_ROWS);
            assertThatThrownBy(missing::doExportProcess).isInstanceOf(SQLException.class);
        }
    }

    @Test
    void importLeavesAnEmptyOrAbsentDateNull(@TempDir Path dir) throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:import"); Statement st = conn.createStatement()) {
            st.execute("create table holiday (name varchar(20), day date, closed_from date, hours int)");
            Path file = dir.resolve("holiday.txt");
            Files.write(file, Arrays.asList("new year|20240101|8", "spare||"), StandardCharsets.UTF_8);
            // The import runs with auto-commit off; the query below uses the same connection, so
            // it sees the loaded rows either way.
            conn.setAutoCommit(false);
            TextToTable load = new TextToTable(conn, "holiday", file.toString());
            load.addFileFields("NAME,DAY,HOURS");
            // Both lines are read and loaded, giving 2 for each count.
            assertThat(load.doImportProcess()).containsExactly(2, 2);

            // order by name puts "new year" before "spare".
            try (ResultSet rs = st.executeQuery("select day, closed_from, hours from holiday order by name")) {
                assertThat(rs.next()).isTrue();
                assertThat(rs.getDate(1)).hasToString("2024-01-01");
                // closed_from is not in the field list, so it stays null.
                assertThat(rs.getDate(2)).isNull();
                assertThat(rs.getInt(3)).isEqualTo(8);
                assertThat(rs.next()).isTrue();
                // For "spare||" the empty day becomes null; hours reads back as 0, which getInt
                // also returns for SQL NULL.
                assertThat(rs.getDate(1)).isNull();
                assertThat(rs.getInt(3)).isZero();
            }
        }
    }
}
