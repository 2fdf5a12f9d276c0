/*
 * Each subclass is bound to one slot of the template's custom defense array through id, and reads
 * and writes only that slot. Labels come from the app's custom defense names at the same index,
 * with a fallback when the app has none. The whole group is hidden while the app has no such
 * names.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

abstract class MergeableCustomDefense extends MergeableLabeledValue<Short> {

	static final class Custom1 extends MergeableCustomDefense {

		@Override
		protected int id() {
			// Custom1, Custom2 and Custom3 use slots 0, 1 and 2.
			return 0;
		}

		@Override
		protected String peekLabelText() {
			String[] customDefense = peekApp().accessCustomDefense();
			return null != customDefense ? customDefense[id()] : "Custom1";
		}

	}

	static final class Custom2 extends MergeableCustomDefense {

		@Override
		protected int id() {
			return 1;
		}

		@Override
		protected String peekLabelText() {
			String[] customDefense = peekApp().accessCustomDefense();
			return null != customDefense ? customDefense[id()] : "Custom2";
		}

	}

	static final class Custom3 extends MergeableCustomDefense {

		@Override
		protected int id() {
			return 2;
		}

		@Override
		protected String peekLabelText() {
			String[] customDefense = peekApp().accessCustomDefense();
			return null != customDefense ? customDefense[id()] : "Custom3";
		}

	}

	static final class CustomDefense extends MergeableCustomDefense {

		protected int _id;

		/**
		 * Any index is accepted here. It must fit both the template's array and the app's name
		 * array, or reading it throws ArrayIndexOutOfBoundsException.
		 */
		protected CustomDefense(int id) {
			_id = id;
		}

		@Override
		protected int id() {
			return _id;
		}

		@Override
		protected String peekLabelText() {
			String[] customDefense = peekApp().accessCustomDefense();
			return null != customDefense ? customDefense[id()] : "??";
		}

	}

	protected abstract int id();

	@Override
	public boolean isRevelant() {
		// Relevance depends only on the app, not on the template shown.
		return null != peekApp().accessCustomDefense();
	}

	@Override
	Short peekData(CreatureTemplate template) {
		return template.getCustomDefense()[id()];
	}

	@Override
	void pokeData(CreatureTemplate template, Short data) {
		// Stores by writing into the array returned by getCustomDefense rather than through a
		// setter.
		template.getCustomDefense()[id()] = data;
	}

}
