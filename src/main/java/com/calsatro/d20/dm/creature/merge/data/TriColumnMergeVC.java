/*
 * Builds a three-column merge screen (Incoming, Result, Existing) that fills a result creature
 * template from a source and a target, one row per catalog entry. The constructor turns each Class
 * entry of CatalogOfMergeables into a MergeableDataVC that shares the same source, target, _result
 * and starting operation, and keeps other entries as they are. Two header buttons share the single
 * _op field, cycle it Overwrite → Ignore → Merge, push it to every row and refresh them. Any row's
 * action also refreshes all rows. buildContent_Initial must run before a button is used, since it
 * creates _bundle.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.sengent.jadvanced.layout.VerticalFlowLayout;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.Logger;

public final class TriColumnMergeVC extends D20AbstractMVC {
	private static final Logger lg = LoggingManager.getLogger(TriColumnMergeVC.class);

	public static final Color LINE_BG = LAF.Colors.withAlpha(Color.BLACK, 50);
	public static JComponent buildHorizontalLine(){ return LAF.Area.horizontalDivider(LINE_BG); }

	/**
	 * Every row writes into this one template, and peekResult returns this same object rather than
	 * a snapshot.
	 */
	private final CreatureTemplate _result = new CreatureTemplate();
	/**
	 * One slot per catalog entry, in catalog order: a MergeableDataVC for a Class entry, otherwise
	 * the raw entry (null becomes a divider, anything else a label).
	 */
	private final Object[] _vcs;
	
	/**
	 * Stays null until buildContent_Initial; bumpActiveOp calls updateIcons on it.
	 */
	private DecisionButtonVC.Bundle _bundle;
	
	private MergeOp _op;
	
	public TriColumnMergeVC(DM dm, CreatureTemplate source, CreatureTemplate target, MergeOp initialOp) throws UserVisibleException{
		// Seeds the result from the target before any row exists, because each row is handed
		// _result.
		this._result.mimic(target, dm.accessBinder_CreatureClass());
		Object datas[] = CatalogOfMergeables.build();
		_vcs = new Object[datas.length];
		// Stripes runs of rows that may be odd: in three such rows in a row, odd goes
		// false→true→false→true, so only the middle one is made odd. A row that cannot be odd, or
		// a non-Class entry, resets the run so the next row starts un-striped.
		boolean odd = false;
		for(int i=0;i<datas.length;i++){
			if(null!=datas[i] && datas[i] instanceof Class){
				Class<? extends MergeableData<?>> clazz = TriColumnMergeVC.azClazz(datas[i]);
				MergeableDataVC vc = new MergeableDataVC(dm, clazz, source, target, _result, initialOp);
				boolean mayBeOdd = vc.mayBeOdd();
				if(mayBeOdd){
					if(odd)
						vc.makeOdd();
					odd = !odd;
				} else
					odd = false;
				_vcs[i] = vc;
			} else {
				_vcs[i] = datas[i];
				odd = false;
			}
		}
		_op = initialOp;
	}
	
	private class RefreshAll implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e){
			refreshAll();
		}
	}
	
	private void refreshAll(){
		for(Object vc:_vcs){
			if(vc instanceof MergeableDataVC)
				((MergeableDataVC)vc).updateContent();
		}
	}
	
	/**
	 * Unchecked cast: nothing at runtime checks that the Class actually extends MergeableData.
	 */
	public static Class<? extends MergeableData<?>> azClazz(Object o){
		@SuppressWarnings("unchecked")
		Class<? extends MergeableData<?>> clazz = (Class<? extends MergeableData<?>>)o;
		return clazz;
	}
	
	public CreatureTemplate peekResult(){ return _result; }
	
	/**
	 * Both header buttons act as their own Operator and read and write the outer _op, so a click
	 * on either moves the same shared operation.
	 */
	private abstract class ButtonVC extends DecisionButtonVC implements DecisionButtonVC.Operator{
		@Override
		public final MergeOp activeOp(){ return _op; }
		@Override
		public final boolean allowMerge(){ return true; }
		@Override
		public final void bumpActiveOp(){
			// Order matters: rows receive the new op through pokeActiveOp before refreshAll calls
			// updateContent, so each row redraws with the op just chosen.
			_op = nextOp();
			_bundle.updateIcons();
			for(Object vc:_vcs){
				if(vc instanceof MergeableDataVC)
					((MergeableDataVC)vc).pokeActiveOp(_op);
			}
			refreshAll();
		}
		/**
		 * Cycles Overwrite → Ignore → Merge → Overwrite; an unexpected value falls to Overwrite.
		 */
		private MergeOp nextOp(){
			switch(_op){
			case Overwrite: return MergeOp.Ignore;
			case Ignore: return MergeOp.Merge;
			case Merge: default: return MergeOp.Overwrite;
			}
		}
		@Override
		protected Operator peekOperator(){ return this; }
	}
	
	/**
	 * Sits between Incoming and Result: no icon for Ignore, Merge for Merge, Equals for Overwrite,
	 * where the result takes the incoming values.
	 */
	private class LButtonVC extends ButtonVC{
		@Override
		protected MergeOp determineOpToShow(boolean allowMerge) {
			switch(_op){
			case Ignore: return null;
			case Merge: return MergeOp.Merge;
			case Overwrite: default: return MergeOp.Equals;
			}
		}
	}

	/**
	 * Sits between Result and Existing: Equals for Ignore, where the result keeps the existing
	 * values, Merge for Merge, no icon for Overwrite.
	 */
	private class RButtonVC extends ButtonVC{
		@Override
		protected MergeOp determineOpToShow(boolean allowMerge) {
			switch(_op){
			case Overwrite: return null;
			case Ignore: return MergeOp.Equals;
			case Merge: return MergeOp.Merge;
			default: return null;
			}
		}
	}

	@Override
	protected JComponent buildContent_Initial() {
		ButtonVC vcLeft = new LButtonVC();
		ButtonVC vcRight = new RButtonVC();
		this._bundle = new DecisionButtonVC.Bundle(vcLeft, vcRight);
		// Vertical flow with zero vertical gap, so rows and dividers stack flush.
		JComponent area = LAF.Area.clear(buildLayout());
		area.add(new TriColumnLayoutArea("Incoming", vcLeft.buildView(), "Result", vcRight.buildView(), "Existing"));
		area.add(buildHorizontalLine());
		for(Object vc:_vcs){
			if(vc instanceof MergeableDataVC){
				try{
					MergeableDataVC trueVc = (MergeableDataVC)vc;
					// The view is built for every row, even one that isRelevant then leaves off
					// the screen.
					JComponent view = trueVc.buildView();
					if(trueVc.isRelevant()){
						if(trueVc.wantsDivider())
							area.add(buildHorizontalLine());
						String title = trueVc.peekTitle();
						if(null!=title)
							area.add(buildLabelRow(title));
						area.add(view);
					}
				} catch(Exception e){
					lg.error("Failed to build vc: "+vc, e);
				}
			} else if(null==vc)
				area.add(buildHorizontalLine());
			else
				area.add(buildLabelRow(vc.toString()));
		}
		
		// Listeners are attached only after all views exist, and the refresh at the end fills
		// every row once with the current op.
		RefreshAll refreshAll = new RefreshAll();
		for(Object vc:_vcs){
			if(vc instanceof MergeableDataVC)
				((MergeableDataVC)vc).addActionListener(refreshAll);
		}
		refreshAll();
		
		JScrollPane sPane = LAF.Area.sPane( LAF.Area.Hugging.top(area), 20, 31 );
		sPane.setBorder(null);
		
		return sPane;
	}

	/**
	 * Centered by default; both overloads return italic labels of size 11.
	 */
	public static JComponent buildLabelRow(String text){ return buildLabelRow(text, SwingConstants.CENTER); }
	public static JComponent buildLabelRow(String text, int alignment){ return D20LF.F.goItalic(LAF.Label.common(text,alignment,11)); }
	public static VerticalFlowLayout buildLayout(){ VerticalFlowLayout layout = new VerticalFlowLayout(); layout.setVgap(0); return layout; }
}
