/*
 * Keeps the five best scores in the record store "score" as record 1, five ints written in order.
 * getScores reads them back, or gives zeros while nothing is stored. write sorts the array it is
 * given and then overwrites that record or adds it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The ranking: five scores, highest first, in one record.
 */
public class ScoreStore {
  private static final String STORE_NAME = "score";
  private static final int COUNT = 5;

  public int[] getScores() {
    int[] scores = new int[COUNT];
    try {
      // Passing true creates the store on first use, so a new phone gets five zeros instead of an
      // exception.
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      if (store.getNumRecords() > 0) {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        for (int index = 0; index < COUNT; index++) {
          // If the record holds fewer than five ints, the read throws and the slots not yet read
          // stay 0.
          scores[index] = stream.readInt();
        }
      }
      store.closeRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return scores;
  }

  /**
   * Sorts the scores highest first and stores them.
   */
  public final void write(int[] scores) {
    // This insertion sort works on the caller's array in place and puts the highest first. For {3,
    // 9, 5, 0, 0}, 9 moves past 3, giving {9, 3, 5, 0, 0}, then 5 moves past 3 but stops at 9,
    // giving {9, 5, 3, 0, 0}. The strict < keeps equal scores in their order. Only the first five
    // entries are used.
    for (int index = 1; index < COUNT; index++) {
      int score = scores[index];
      int slot = index;
      for (; slot > 0 && scores[slot - 1] < score; slot--) {
        scores[slot] = scores[slot - 1];
      }
      scores[slot] = score;
    }

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(bytes);
    try {
      for (int index = 0; index < COUNT; index++) {
        stream.writeInt(scores[index]);
      }
      byte[] data = bytes.toByteArray();
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      if (store.getNumRecords() > 0) {
        // Overwriting record 1 keeps the store at a single record for getScores to read.
        store.setRecord(1, data, 0, data.length);
      } else {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
