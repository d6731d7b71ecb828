/*
 * Turns an onboarding favorite toggle into a favorite sync call. executeUseCase reads the flag and
 * the item from RequestValues and picks the add or the remove path. Each path sends the song's id
 * with the type "song" when the item holds a song, and otherwise sends the artist's id with the
 * type "artist". Success is reported after either path, even when the item is null and nothing is
 * sent.
 */
package ro.pelletix.music.ui.onboarding;

import ro.pelletix.music.domain.UseCase;
import ro.pelletix.music.model.Artist;
import ro.pelletix.music.model.Song;
import ro.pelletix.music.sync.SyncHelper;

public class FavoriteUseCase extends UseCase<FavoriteUseCase.RequestValues, FavoriteUseCase.ResponseValue> {
    @Override
    protected void executeUseCase(RequestValues requestValues) {
        OnboardingDTO item = requestValues.mItem;

        if (requestValues.mIsFavorite) {
            executeAddFavorite(item);
        } else {
            executeRemoveFavorite(item);
        }
        // Reported every time with an empty ResponseValue, so the caller learns only that the call
        // returned, not what was synced.
        getUseCaseCallback().onSuccess(new ResponseValue());
    }


    private void executeAddFavorite(OnboardingDTO item) {

        if(item != null) {
            Song song = item.getSong();
            Artist artist = item.getArtist();
            if (song != null) {
                SyncHelper.syncFavoriteAdd("song", song.getId());
            } else {
                SyncHelper.syncFavoriteAdd("artist", artist.getId());
            }
        }
    }


    private void executeRemoveFavorite(OnboardingDTO item) {
        if(item != null) {
            Song song = item.getSong();
            Artist artist = item.getArtist();
            if (song != null) {
                SyncHelper.syncFavoriteRemove("song", song.getId());
            } else {
                SyncHelper.syncFavoriteRemove("artist", artist.getId());
            }
        }
    }

    /**
     * The fields are set only in the constructor.
     */
    public static final class RequestValues implements UseCase.RequestValues {

        private boolean mIsFavorite;
        private OnboardingDTO mItem;


        public RequestValues(OnboardingDTO item, boolean isFavorite) {

            mIsFavorite = isFavorite;
            mItem = item;
        }

    }

    public static final class ResponseValue implements UseCase.ResponseValue {
    }
}
