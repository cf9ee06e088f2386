package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * Reads /QA_<n>.data: an int count, then count-1 records of five UTF strings, each record joined
 * with spaces.
 */
public final class QuestionLoader {
    public int mode;
    public Random random;

    public QuestionLoader(int mode) {
        this.random = new Random();
        this.mode = mode;
    }

    public final void loadQuestions() {
        if (this.mode == 0) {
            // Mode 0 picks file 0 to 4 and builds a new shuffled order. Other modes reuse
            // MainCanvas.questionSet and assignedQuestions from an earlier mode 0 load.
            MainCanvas.questionSet = (short)(Math.abs(this.random.nextInt()) % 5);
        }
        InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/QA_").append(MainCanvas.questionSet).append(".data").toString());
        DataInputStream dis = new DataInputStream(inputStream);
        try {
            int nextInt = dis.readInt();
            if (this.mode == 0) {
                MainCanvas.skillExp = new byte[5];
                MainCanvas.skillLevel = new byte[5];
                MainCanvas.assignedQuestions = new short[nextInt - 1];
                MainCanvas.knownQuestions = new boolean[nextInt - 1];
                short[] shuf = new short[nextInt - 1];
                MainCanvas.questionCount = 0;
                this.shuffleOrder(shuf);
                for (int i = 0; i < nextInt - 1; ++i) {
                    MainCanvas.assignedQuestions[i] = shuf[i];
                }
            }
            MainCanvas.texts = new String[nextInt - 1];
            for (int j = 0; j < nextInt - 1; ++j) {
                String s = new StringBuffer().append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).append(" ").append(dis.readUTF()).toString();
                for (int k = 0; k < nextInt - 1; ++k) {
                    // Record j goes to the slot whose assignedQuestions entry is j, so texts follow
                    // the shuffled order.
                    if (j == MainCanvas.assignedQuestions[k]) {
                        MainCanvas.texts[k] = s;
                    }
                }
            }
            dis.close();
            inputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills every slot with its index, then swaps each slot with a random one.
     */
    private void shuffleOrder(short[] array) {
        for (int i = 0; i < array.length; ++i) {
            array[i] = (short)i;
        }
        for (int j = 0; j < array.length; ++j) {
            int nextInt = Math.abs(this.random.nextInt()) % array.length;
            short n = array[j];
            array[j] = array[nextInt];
            array[nextInt] = n;
        }
    }
}
