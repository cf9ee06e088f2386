/*
 * Runs SaveStore's five record stores and QuestionLoader against the started emulator's record
 * stores and the question data resources. The first test expects no SkillExp store at its start
 * and deletes that store at its end. The second test reads the question files itself and checks
 * that each loaded text sits where the assigned order puts it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class SaveAndQuestionsTest
{
    @BeforeClass
    public static void host() throws Exception
    {
        Emulator.start();
    }

    @Test
    public void missingStoresGiveZerosAndTheFiveRecordsRoundTrip() throws Exception
    {
        SaveStore store = new SaveStore();
        // Before any save, openSkillExp reports no game, and each load returns a zeroed array of
        // its full length.
        assertFalse(store.openSkillExp());
        assertArrayEquals(new short[3], store.loadOther());
        assertArrayEquals(new short[140], store.loadAssignQA());
        assertArrayEquals(new boolean[140], store.loadQuKnow());
        assertArrayEquals(new byte[5], store.loadSkillLevel());

        byte[] stats = {12, 3, 4, 5, 90};
        byte[] levels = {0, 1, 2, 3, 0};
        short[] order = new short[140];
        boolean[] known = new boolean[140];
        for (short i = 0; i < 140; i++)
        {
            // A reversed order and every third question known, so a load that lost the order or
            // the flags would not match.
            order[i] = (short) (139 - i);
            known[i] = i % 3 == 0;
        }
        store.saveSkillExp(stats);
        store.saveSkillLevel(levels);
        store.saveAssignQA(order);
        store.saveQuKnow(known);
        store.saveOther((short) 17, (short) 4, (short) 9);
        // saved again over the first records
        store.saveSkillLevel(levels);
        // A fresh SaveStore sees the saved game, so the records live in the stores, not in the
        // object.
        assertTrue(new SaveStore().openSkillExp());
        assertArrayEquals(stats, store.loadSkillExp());
        assertArrayEquals(levels, store.loadSkillLevel());
        assertArrayEquals(order, store.loadAssignQA());
        assertArrayEquals(known, store.loadQuKnow());
        assertArrayEquals(new short[] {17, 4, 9}, store.loadOther());
        // the continue check closes the store again, so it can still be deleted
        assertTrue(store.openSkillExp());
        RecordStore.deleteRecordStore("SkillExp");
        assertFalse(store.openSkillExp());
    }

    @Test
    public void aNewGamePicksAFileAndTheTextsFollowTheShuffledOrder() throws Exception
    {
        MainCanvas.questionCount = 30;
        // Mode 0 is a new game: the question count resets to 0 and a file and a shuffled order are
        // chosen.
        new QuestionLoader(0).loadQuestions();
        assertEquals(0, MainCanvas.questionCount);
        assertEquals(140, MainCanvas.knownQuestions.length);
        String[] records = records(MainCanvas.questionSet);
        // every record has one slot
        short[] sorted = (short[]) MainCanvas.assignedQuestions.clone();
        Arrays.sort(sorted);
        for (short i = 0; i < 140; i++)
        {
            assertEquals(i, sorted[i]);
        }
        for (int k = 0; k < 140; k++)
        {
            // Text slot k holds the record at index assignedQuestions[k] in the chosen file.
            assertEquals(records[MainCanvas.assignedQuestions[k]], MainCanvas.texts[k]);
        }
        // a continued game keeps its file and order
        short[] order = new short[140];
        for (short i = 0; i < 140; i++)
        {
            order[i] = (short) ((i * 7) % 140);
        }
        MainCanvas.questionSet = 3;
        MainCanvas.assignedQuestions = order;
        MainCanvas.questionCount = 25;
        // Mode 1 keeps the given questionSet, order and question count, and loads the texts in
        // that order.
        new QuestionLoader(1).loadQuestions();
        assertEquals(25, MainCanvas.questionCount);
        records = records(3);
        for (int k = 0; k < 140; k++)
        {
            assertEquals(records[order[k]], MainCanvas.texts[k]);
        }
    }

    private static String[] records(int file) throws Exception
    {
        DataInputStream in = new DataInputStream(SaveAndQuestionsTest.class.getResourceAsStream("/QA_" + file + ".data"));
        // The file starts with an int one greater than its record count. Each record is five UTF
        // strings, joined here with single spaces to match the loaded texts.
        String[] records = new String[in.readInt() - 1];
        for (int i = 0; i < records.length; i++)
        {
            records[i] = in.readUTF() + " " + in.readUTF() + " " + in.readUTF() + " " + in.readUTF() + " " + in.readUTF();
        }
        in.close();
        return records;
    }
}
