/*
 * Pager adapter that makes one ImageFragment per song and passes it the song's cover URL under
 * "cover_url". updateData swaps in a new array and notifies the pager. The one-argument
 * constructor leaves the array null, so updateData must run before getCount is called.
 */
package ro.pelletix.music.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ro.pelletix.music.model.SongMin;

public class PlayerPagerAdapter extends FragmentStatePagerAdapter
{
  private SongMin[] mSongsIDs;

  public PlayerPagerAdapter(FragmentManager fm)
  {
    super(fm);
  }

  public PlayerPagerAdapter(FragmentManager fm, SongMin[] data)
  {
    this(fm);
    updateData(data);
  }

  @Override
  public Fragment getItem(int pos)
  {
    // Each call builds a fresh fragment; FragmentStatePagerAdapter saves and restores the state of
    // pages it removes.
    Fragment frg = new ImageFragment();
    Bundle args = new Bundle();
    args.putString("cover_url", mSongsIDs[pos].getCoverUrl());
    frg.setArguments(args);
    return frg;
  }

  public void updateData(SongMin[] data)
  {
    mSongsIDs = data;
    notifyDataSetChanged();
  }

  @Override
  public int getCount()
  {
    return mSongsIDs.length;
  }
}
