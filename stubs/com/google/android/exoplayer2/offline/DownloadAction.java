// Stand-in for ExoPlayer's DownloadAction (outside library): a stream to download or remove, with
// its stream keys, written to a stream and read back by the Deserializer of its type.
package com.google.android.exoplayer2.offline;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class DownloadAction {
  public abstract static class Deserializer {
    public final String type;

    public Deserializer(String type) {
      this.type = type;
    }

    public DownloadAction readFromStream(DataInputStream input) throws IOException {
      Uri uri = Uri.parse(input.readUTF());
      boolean isRemoveAction = input.readBoolean();
      List<String> keys = new ArrayList<>();
      for (int i = input.readInt(); i > 0; i--) {
        keys.add(input.readUTF());
      }
      return createAction(uri, isRemoveAction, keys);
    }

    protected abstract DownloadAction createAction(Uri uri, boolean isRemoveAction,
        List<String> keys);
  }

  public final String type;
  public final Uri uri;
  public final boolean isRemoveAction;
  public final List<String> keys;

  protected DownloadAction(String type, Uri uri, boolean isRemoveAction, List<String> keys) {
    this.type = type;
    this.uri = uri;
    this.isRemoveAction = isRemoveAction;
    this.keys = keys;
  }

  /**
   * No version number is read after the type, unlike ExoPlayer, whose action stream stores one
   * there, so neither format reads the other.
   */
  public static DownloadAction deserializeFromStream(Deserializer[] deserializers,
      DataInputStream input) throws IOException {
    String type = input.readUTF();
    for (Deserializer deserializer : deserializers) {
      if (deserializer.type.equals(type)) {
        return deserializer.readFromStream(input);
      }
    }
    throw new IOException("No deserializer for " + type);
  }

  public void writeToStream(DataOutputStream output) throws IOException {
    output.writeUTF(type);
    output.writeUTF(uri.toString());
    output.writeBoolean(isRemoveAction);
    output.writeInt(keys.size());
    for (String key : keys) {
      output.writeUTF(key);
    }
  }
}
