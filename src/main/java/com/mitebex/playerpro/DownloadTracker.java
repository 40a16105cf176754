package com.mitebex.playerpro;

import android.content.Context;
import android.net.Uri;

import com.mitebex.playerpro.util.Logger;
import com.google.android.exoplayer2.offline.DownloadAction;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Tracks the finished downloads by URI, so playback of a URI can be kept to its downloaded streams.
 * The tracked actions are kept in a file, written and read through the action deserializers.
 */
public class DownloadTracker implements DownloadManager.Listener {

  private final File actionFile;
  private final DownloadAction.Deserializer[] deserializers;
  /**
   * One action per URI. A later completed download of the same URI replaces the earlier one.
   */
  private final HashMap<Uri, DownloadAction> trackedDownloads = new HashMap<>();

  public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, File actionFile,
      DownloadAction.Deserializer[] deserializers) {
    this.actionFile = actionFile;
    this.deserializers = deserializers;
    // Runs in the constructor, so the saved state is in memory before any task event arrives.
    loadTrackedActions();
  }

  /** The stream keys downloaded for the URI; empty when none is tracked. */
  public synchronized List<Object> getTrackedStreams(Uri uri) {
    DownloadAction action = trackedDownloads.get(uri);
    // Returns a copy, so callers cannot change the stored keys.
    return action == null ? Collections.emptyList() : new ArrayList<Object>(action.keys);
  }

  /** A finished download is tracked, a finished removal untracks its URI. */
  @Override
  public synchronized void onTaskStateChanged(DownloadManager downloadManager,
      DownloadManager.TaskState taskState) {
    DownloadAction action = taskState.action;
    // Only completed tasks change what is tracked. Failed or running tasks leave it as is.
    if (taskState.state != DownloadManager.TaskState.STATE_COMPLETED) {
      return;
    }
    if (action.isRemoveAction) {
      trackedDownloads.remove(action.uri);
    } else {
      trackedDownloads.put(action.uri, action);
    }
    // Every change rewrites the whole file.
    saveTrackedActions();
  }

  private void loadTrackedActions() {
    if (!actionFile.exists()) {
      return;
    }
    try (DataInputStream input = new DataInputStream(new FileInputStream(actionFile))) {
      // File layout: an int count, then that many serialized actions. A count of 0 or less reads
      // nothing.
      for (int i = input.readInt(); i > 0; i--) {
        DownloadAction action = DownloadAction.deserializeFromStream(deserializers, input);
        trackedDownloads.put(action.uri, action);
      }
    } catch (IOException e) {
      // A read error is only logged. Actions read before it stay tracked.
      Logger.printException(e, "Failed to load tracked actions");
    }
  }

  private void saveTrackedActions() {
    // FileOutputStream truncates the file, so it always holds exactly the current map.
    try (DataOutputStream output = new DataOutputStream(new FileOutputStream(actionFile))) {
      output.writeInt(trackedDownloads.size());
      for (DownloadAction action : trackedDownloads.values()) {
        action.writeToStream(output);
      }
    } catch (IOException e) {
      Logger.printException(e, "Failed to store tracked actions");
    }
  }
}
