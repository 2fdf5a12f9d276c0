/*
 * Supplies the Gift action for the base username-action area, gifting one fixed product,
 * identified by its file specifier, to a looked-up user.
 */
package com.calsatro.d20.common.live.content;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.d20server.communications.messages.UserDetails;

import java.util.List;

import javax.swing.Action;

final class GiftProductArea extends AbstractUserActionArea {
	private final ProductMetaData _product;

	GiftProductArea(MyProductsArea parent, ProductMetaData product) {
		super(parent.wrp(), parent.blocker());
		_product = product;
	}

	private class GiftAction extends AbstractUserActionArea.UsernameAction {
		private GiftAction() {
			super();
			this.putValue(Action.NAME, "Gift");
		}

		protected String msg() {
			return "Gifting...";
		}

		/**
		 * Asks for confirmation, then gifts through the creator service; cancel, success and
		 * failure each return a status string, and errors go to a dialog instead of being thrown.
		 */
		protected String one(UserDetails match) {
			try {
				final String msg = "Gift this product to:\n  " + formatUser(match) + " ?";
				if (!D20LF.Dlg.showConfirmation(_blocker, msg))
					return "Canceled gift.";

				_wrp.svcCreator().giftProductToUser(match.getID(), _product.getFileSpecifier());
				return "Successfully gifted.";
			} catch (Exception e) {
				D20LF.Dlg.showError(_blocker, "Failed to gift product", e);
				return "Resuming...";
			}
		}

		/**
		 * Several matches are not gifted; only the base class's too-many-matches message is
		 * returned.
		 */
		protected String many(List<UserDetails> matches) {
			return tooManyMatchesMsg(matches);
		}

	}

	@Override
	protected Action buildAction() {
		return new GiftAction();
	}
}
