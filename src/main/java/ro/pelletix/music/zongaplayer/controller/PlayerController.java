/*
 * A singleton front for playback that forwards commands to a bound PlayerService and keeps
 * Quicklist and the metadata-change broadcast in step. Creating the instance makes a Handler on
 * the calling thread and starts binding. Until onServiceConnected stores the service, most
 * commands park a Runnable that calls them again in mToBeRunOnBind; the connection posts each one
 * through the Handler and then empties the list. The open* methods build a QueueManagerBridge over
 * Quicklist and pass it through startPlaying, while the state getters return fixed defaults when
 * no service is bound.
 */
package ro.pelletix.music.zongaplayer.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import java.util.ArrayList;

import ro.pelletix.music.model.Quicklist;
import ro.pelletix.music.model.SongPlayDescriptor;
import ro.pelletix.music.player.MusicUtils;
import ro.pelletix.music.util.UserUtils;
import ro.pelletix.music.util.Utils;
import ro.pelletix.music.zongaplayer.queueManager.QueueInterface;
import ro.pelletix.music.zongaplayer.queueManager.QueueManagerBridge;
import ro.pelletix.music.zongaplayer.service.PlayerService;

public class PlayerController {

    /**
     * Threshold in milliseconds used by previous(): past it the current track restarts instead of
     * moving back.
     */
    private static final int MINIMUM_MILLIS_BEFORE_PREVIOUS =
            3000;
    private ServiceConnection mServiceConnection =
            new ControlServiceConnection();
    private static PlayerController mInstance;
    private PlayerService mPlayerService;
    private final static String TAG = "PlayerController";
    /**
     * Set by openRadio, reset to null by openPosition, openPlaylist and openSingle, and exposed
     * through getRadioKey.
     */
    private String mRadioKey;
    private Handler mHandler;
    /**
     * Commands issued while no service is bound; each is posted through mHandler once, on the next
     * successful connection.
     */
    private ArrayList<Runnable> mToBeRunOnBind;

    /**
     * The no-argument Handler is tied to the Looper of whichever thread first calls getInstance,
     * so queued commands later run on that thread.
     */
    private PlayerController() {
        mHandler = new Handler();
        mToBeRunOnBind = new ArrayList<Runnable>();
        bindToService();
    }

    public static PlayerController getInstance() {
        if (mInstance == null)
            mInstance = new PlayerController();
        return mInstance;
    }

    /**
     * Returns without effect when position falls outside the current Quicklist queue: for a queue
     * of 4, positions 0 to 3 play and 4 or -1 are ignored.
     */
    public void openPosition(int position, boolean cancelOD) {
        String[] aux = Quicklist.getInstance().getQueue();
        if (position >= aux.length || position < 0)
            return;

        // No radio key in this mode
        mRadioKey = null;

        final QueueInterface queue =
                new QueueManagerBridge(Quicklist.getInstance(), position);
        startPlaying(queue);

    }

    public void openPlaylist(String[] playlist,
                             SongPlayDescriptor songPlayDescriptor) {

        // songPlayDescriptor must be non-null, since its position is read without a check.
        if (playlist == null || playlist.length == 0)
            return;

        // Valid positions run from -1 to length-1, and -1 is rewritten to 0 below; a five-item
        // list accepts -1 to 4, and -1 starts at the first item.
        if (songPlayDescriptor.getPosition() >= playlist.length ||
                songPlayDescriptor.getPosition() < -1) {
            return;
        }

        mRadioKey = null;
        if (songPlayDescriptor.getPosition() == -1) {
            songPlayDescriptor.setPos(0);
        }

        // Shuffle and repeat modes are set to 0 before the queue is built, so a newly opened
        // playlist never starts shuffled or repeating.
        Quicklist.getInstance().setShuffleMode(0);
        Quicklist.getInstance().setRepeatMode(0);

        final QueueInterface queue =
                new QueueManagerBridge(Quicklist.getInstance(), playlist, songPlayDescriptor);
        startPlaying(queue);

    }

    /**
     * Opens a track for playback
     *
     * @param id
     */
    public void openSingle(String id, boolean cancelOD) {
        if (id == null) {
            return;
        }
        mRadioKey = null;


        final QueueInterface queue =
                new QueueManagerBridge(Quicklist.getInstance(), id, false);
        startPlaying(queue);

    }

    /**
     * When bound, this acts only if id is already the current playing id: it clears the radio
     * state, reopens the id in Quicklist, broadcasts the change and plays. Any other id is
     * ignored.
     */
    public void openSingleWithoutPlanCheck(final String id) {
        if (id == null) {
            return;
        }

        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    openSingleWithoutPlanCheck(id);
                }
            });
            bindToService();
        } else {
            String oldId = Quicklist.getInstance().getCurrentPlayingId();
            if (id.equals(oldId)) {
                Quicklist.getInstance().clearRadio();
                Quicklist.getInstance().open(id);
                MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
                QueueInterface queue = new QueueManagerBridge(
                        Quicklist.getInstance(), id, false
                );
                mPlayerService.play(queue);
            }
        }

    }

    public void openRadio(String id, String anchorId, boolean cancelOD,
                          String recomandationPara,
                          String radioKey) {
        if (anchorId == null) {
            return;
        }

        // The key is stored before the id check, so it changes even when the call returns early
        // because id is null or differs from the current playing id.
        mRadioKey = radioKey;
        if (id == null || !id.equals(Quicklist.getInstance()
                .getCurrentPlayingId())) {

            return;
        }
        final QueueInterface queue =
                new QueueManagerBridge(Quicklist.getInstance(),
                        anchorId, recomandationPara);
        startPlaying(queue);
    }

    /**
     * Resumes or starts playback.
     */
    public void play() {
        // Queues itself and requests a bind while unbound; next and pause follow the same pattern.
        // Once bound, the broadcast is sent before resuming.
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    play();
                }
            });
            bindToService();
        } else {
            MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
            mPlayerService.resume();
        }
    }

    /**
     * Switches to next track in queue.
     */
    public void next() {
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    next();
                }
            });
            bindToService();
        } else {
            mPlayerService.next();
        }
    }

    /**
     * Switches to previous track in queue.
     */
    public void previous() {
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    previous();
                }
            });
            bindToService();
        } else {
            // Position is in milliseconds: at 4500 the track restarts from 0, while at 2000 or
            // exactly 3000 it moves to the previous track. The broadcast follows either branch.
            if (mPlayerService.getPosition() > MINIMUM_MILLIS_BEFORE_PREVIOUS) {
                mPlayerService.seekTo(0);
            } else {
                mPlayerService.prev();
            }
            MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
        }
    }

    /**
     * Stops the music.
     *
     * @param removeNotification Remove notification immediately.
     */
    public void stop(boolean removeNotification) {
        // Unlike most commands, stop is dropped rather than queued while unbound.
        if (mPlayerService != null) {
            mPlayerService.stopService(removeNotification);
        }
    }

    /**
     * Pauses the music.
     */
    public void pause() {
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            });
            bindToService();
        } else {
            MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
            mPlayerService.pause();
        }
    }

    /**
     * Toggles between play and pause.
     */
    public void togglePause() {
        // This method, doShuffleToggle, addLast, removeTrack and openPublicStream queue their call
        // without calling bindToService, so they run only when a bind requested elsewhere
        // connects.
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    togglePause();
                }
            });
            return;
        }
        // Both branches go through pause() or play(), which send the metadata broadcast.
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * Toggles the shuffle state of the player.
     */
    public void doShuffleToggle() {
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    doShuffleToggle();
                }
            });
            return;
        } else {
            mPlayerService.doShuffleToggle();
        }
    }

    /**
     * Adds a track to the end of the current playlist.
     *
     * @param trackUid: The uid tp append to the current playlist.
     */
    public void addLast(final String trackUid) {
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    addLast(trackUid);
                }
            });
            return;
        }
        mPlayerService.addLast(trackUid);
    }

    /**
     * Removes a track from the current playlist and updates the Quicklist table.
     *
     * @param trackUid
     */
    public void removeTrack(final String trackUid) {
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    removeTrack(trackUid);
                }
            });
            return;
        }
        mPlayerService.removeTrack(trackUid);
    }


    public void openPublicStream(final String anchorId) {
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    openPublicStream(anchorId);
                }
            });
        } else {
            // Broadcasts and plays a queue built from anchorId with the true flag; unlike
            // startPlaying it does not call UserUtils.onPlayEnded.
            MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
            mPlayerService.play(new QueueManagerBridge(Quicklist.getInstance(),
                    anchorId, true));
        }
    }

    /**
     * These getters never wait for binding: while unbound they report false, a duration and buffer
     * of 0, positions of -1 and an empty playable.
     */
    public boolean isPreparing() {
        return mPlayerService != null ? mPlayerService.isBuffering() : false;
    }

    public boolean isPlaying() {
        return mPlayerService != null ? mPlayerService.isPlaying() : false;
    }

    public boolean isPaused() {
        return mPlayerService != null ? mPlayerService.isPaused() : false;
    }

    public boolean isStopped() {
        return mPlayerService != null ? mPlayerService.isStopped() : false;
    }

    public int getDuration() {
        return mPlayerService == null ? 0 : mPlayerService.getDuration();
    }

    /**
     * @return The current position of the music.
     */
    public int getPosition() {
        return mPlayerService == null ? -1 : mPlayerService
                .getPosition();
    }

    public int getBuffer() {
        return mPlayerService == null ? 0 : mPlayerService.getBuffer();
    }

    /**
     * Seeks are dropped, not queued, while unbound.
     */
    public void seekTo(int posInMillis) {
        if (mPlayerService != null) {
            mPlayerService.seekTo(posInMillis);
        }
    }

    /**
     * @return The playable that is currently loaded into the player, an empty string otherwise
     */
    public String getCurrentPlayable() {
        return mPlayerService != null ? mPlayerService.getCurrentPlayable() : "";
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
     * ControlServiceConnection, not in this call.
     */
    private void bindToService() {
        final Intent intent =
                new Intent(Utils.getContext(), PlayerService.class);
        Utils.getContext().bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public String getRadioKey() {
        return mRadioKey;
    }

    /**
     * Shared path for the open* methods. When bound it calls UserUtils.onPlayEnded, broadcasts the
     * metadata change and then hands the queue to the service, in that order.
     */
    private void startPlaying(final QueueInterface queue) {
        if (mPlayerService == null) {
            mToBeRunOnBind.add(new Runnable() {
                @Override
                public void run() {
                    startPlaying(queue);
                }
            });
            bindToService();
        } else {
            UserUtils.onPlayEnded();
            MusicUtils.notifyChange("ro.pelletix.music.action.metachanged");
            mPlayerService.play(queue);
        }
    }

    public int getCurrentTrackPosition() {
        return mPlayerService != null ? mPlayerService
                .getCurrentPosition() : -1;
    }

    public void stopNotification(boolean removeNotification) {
        if (mPlayerService != null) {
            mPlayerService.stopService(removeNotification);
        }
        // The current playing id is cleared to an empty string even when no service is bound.
        Quicklist.getInstance().setCurrentPlayingId("");
    }

    /**
     * Does nothing when unbound or when the service has no player, and the call is not queued.
     */
    public void setRepeatCurrent(boolean repeatCurrent) {
        if (mPlayerService != null) {
            if (mPlayerService.getPelletixPlayer() != null) {
                mPlayerService.getPelletixPlayer().setRepeatCurrent(repeatCurrent);
            }
        }
    }

    private class ControlServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only a PlaybackBinder is accepted; any other binder leaves the service unset and
            // keeps the pending commands.
            if (service instanceof PlayerService.PlaybackBinder) {
                PlayerService.PlaybackBinder ps = (PlayerService.PlaybackBinder) service;
                mPlayerService = ps.getService();
                // Each pending command is posted to mHandler, not run here, and the list is
                // cleared straight after so none is posted twice.
                if (mHandler != null && mToBeRunOnBind.size() > 0) {
                    for (Runnable toRun : mToBeRunOnBind) {
                        mHandler.post(toRun);
                    }
                }
                mToBeRunOnBind.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes later commands queue again, and binding again at once
            // lets them run when the service comes back.
            mPlayerService = null;
            bindToService();
        }
    }
}
