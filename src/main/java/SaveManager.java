/*
 * Keeps one saved game in the record store "save" as a single record holding the bytes
 * GameScreen.save writes. saveGame serializes the game, drops any old store and creates a new one,
 * so the save is always record 1. On continue, loadGame reads only the stage, lives and score from
 * the start of that record. deleteSave then restores the whole state into the reset objects and
 * removes the store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved game: one record holding what GameScreen.save writes.
 */
public class SaveManager {
  private static final String STORE_NAME = "save";

  public boolean hasSaveFile() {
    // listRecordStores gives null when the suite has no stores at all, which the loop guard
    // covers.
    String[] names = RecordStore.listRecordStores();
    for (int index = 0; names != null && index < names.length; index++) {
      if (names[index].equals(STORE_NAME)) {
        return true;
      }
    }
    return false;
  }

  public final void saveGame(GameScreen game) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The game is serialized before the old store is dropped, so a failure here happens before
    // anything is deleted.
    game.save(new DataOutputStream(bytes));
    byte[] data = bytes.toByteArray();
    // Deleting and recreating the store makes the new record get id 1, which openSave reads.
    this.removeStore();
    try {
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
      store.addRecord(data, 0, data.length);
      store.closeRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Runs before the level objects exist, so only the stage, lives and score are read.
   */
  public final void loadGame(GameScreen game) {
    DataInputStream stream = this.openSave();
    try {
      // These three reads expect the record to start with the stage, the lives and the score as
      // ints, in that order.
      game.level = stream.readInt();
      game.lives = stream.readInt();
      game.highScore = stream.readInt();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Restores the whole saved state into the freshly reset objects, then removes the save.
   */
  public final void deleteSave(GameScreen game) {
    game.load(this.openSave());
    this.removeStore();
  }

  private DataInputStream openSave() {
    byte[] data = new byte[0];
    try {
      RecordStore store = RecordStore.openRecordStore(STORE_NAME, false);
      // On any failure, such as no store or no record 1, data stays the empty array, so the first
      // read from the returned stream throws EOFException.
      data = store.getRecord(1);
      store.closeRecordStore();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return new DataInputStream(new ByteArrayInputStream(data));
  }

  private void removeStore() {
    // deleteRecordStore throws when the store does not exist, so the store is checked first.
    if (this.hasSaveFile()) {
      try {
        RecordStore.deleteRecordStore(STORE_NAME);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
