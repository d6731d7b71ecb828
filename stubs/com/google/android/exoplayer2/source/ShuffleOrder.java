package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.C;

import java.util.Random;

/**
 * Stand-in for ExoPlayer 2.7's ShuffleOrder: an order over the indices 0..length-1.
 */
public interface ShuffleOrder {

	int getLength();

	/** The index after index in this order, or C.INDEX_UNSET after the last one or out of range. */
	int getNextIndex(int index);

	/** The index before index in this order, or C.INDEX_UNSET before the first one or out of range. */
	int getPreviousIndex(int index);

	/** The first index, or C.INDEX_UNSET when empty. */
	int getFirstIndex();

	/** The last index, or C.INDEX_UNSET when empty. */
	int getLastIndex();

	/** A random order; the same length and seed give the same order. */
	class DefaultShuffleOrder implements ShuffleOrder {

		private final int[] shuffled;
		private final int[] indexInShuffled;

		public DefaultShuffleOrder(int length, long randomSeed) {
			shuffled = new int[length];
			indexInShuffled = new int[length];
			Random random = new Random(randomSeed);
			for (int i = 0; i < length; i++) {
				int swap = random.nextInt(i + 1);
				shuffled[i] = shuffled[swap];
				shuffled[swap] = i;
			}
			for (int i = 0; i < length; i++) {
				indexInShuffled[shuffled[i]] = i;
			}
		}

		@Override
		public int getLength() {
			return shuffled.length;
		}

		@Override
		public int getNextIndex(int index) {
			if (index < 0 || index >= shuffled.length) {
				return C.INDEX_UNSET;
			}
			int position = indexInShuffled[index] + 1;
			return position < shuffled.length ? shuffled[position] : C.INDEX_UNSET;
		}

		@Override
		public int getPreviousIndex(int index) {
			if (index < 0 || index >= shuffled.length) {
				return C.INDEX_UNSET;
			}
			int position = indexInShuffled[index] - 1;
			return position >= 0 ? shuffled[position] : C.INDEX_UNSET;
		}

		@Override
		public int getFirstIndex() {
			return shuffled.length > 0 ? shuffled[0] : C.INDEX_UNSET;
		}

		@Override
		public int getLastIndex() {
			return shuffled.length > 0 ? shuffled[shuffled.length - 1] : C.INDEX_UNSET;
		}
	}
}
