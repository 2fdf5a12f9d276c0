/*
 * Renders a timestamp column as a formatted date, or as Never uploaded when the value is the
 * NEVER_BEEN_UPLOADED marker -1. The static format and isUploaded helpers work outside the table
 * as well.
 */
package com.calsatro.d20.common.lf;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LastUpdatedCellRenderer
	extends D20LFTableCellRenderer
	implements TableCellRenderer
	{
		public static final long NEVER_BEEN_UPLOADED = -1;
		/**
		 * A SimpleDateFormat built without a pattern uses the default locale's short date and time
		 * style.
		 */
		private static final SimpleDateFormat _dateFormat = new SimpleDateFormat();

		public static String format(final long timestamp)
			{
				return isUploaded(timestamp) ?
					_dateFormat.format(new Date(timestamp))
					:
					"Never uploaded";
			}

		public static boolean isUploaded(final long lastUploaded)
			{
				return (lastUploaded == NEVER_BEEN_UPLOADED) ? false : true;
			}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)
			{
				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				// Each cell value must be a non-null Long; the parent renderer runs first and the
				// text it set is then replaced.
				final Long lastUpdated = (Long) value;

				final long timestamp = lastUpdated.longValue();
				this.setText(format(timestamp));

				return this;
			}
	}
