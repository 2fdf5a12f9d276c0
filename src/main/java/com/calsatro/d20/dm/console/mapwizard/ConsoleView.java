/*
 * Shows a name label along the bottom edge and, in the center, content built by a subclass inside
 * an area that can be hidden to collapse the view. Decoration, when requested, adds an outlined
 * padded border and an opaque paper background.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.window.WinUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public abstract class ConsoleView extends JPanel {

   private final JComponent _areaCenter = LAF.Area.clear();

   /**
    * Passing false for buildContent defers addCenterContent, so a subclass can set its own fields
    * first and then call it itself, as TrivialConsoleView does.
    */
   protected ConsoleView(String name, boolean buildContent, boolean isDecorated) {
      if (isDecorated) {
         setBorder(D20LF.Brdr.outlinePadded(2));
         setOpaque(true);
         setBackground(D20LF.C.paper());
      }
      setLayout(new BorderLayout());
      JComponent label = buildLabel(name);
      if (buildContent) {
         addCenterContent();
      }
      add(label, BorderLayout.SOUTH);
   }

   private JComponent buildLabel(String name) {
      JLabel labelName = LAF.Label.common(name, 10);
      labelName.setForeground(Color.DARK_GRAY);
      new ButtonMimicAdapter(labelName, new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
         }
      });
      return labelName;
   }

   public boolean isCollapsed() {
      return !_areaCenter.isVisible();
   }

   /**
    * Collapsing only hides the center area, so the name label stays visible.
    */
   public void pokeCollapsed(boolean collapse) {
      _areaCenter.setVisible(!collapse);
      WinUtil.forceValidate(_areaCenter);
      repaint();
   }

   protected final void addCenterContent() {
      _areaCenter.add(buildContent());
      add(_areaCenter, BorderLayout.CENTER);
   }

   public ConsoleView(String name) {
      this(name, true, true);
   }

   protected abstract JComponent buildContent();

   public static ConsoleView build(String name, JComponent content) {
      return build(name, content, false);
   }

   public static ConsoleView build(String name, JComponent content, boolean isDecorated) {
      return new TrivialConsoleView(name, content, isDecorated);
   }

   public static class TrivialConsoleView extends ConsoleView {
      private final JComponent _content;

      private TrivialConsoleView(String name, JComponent content, boolean isDecorated) {
         // super runs before _content is assigned, so building the content is deferred and done
         // here, after the field is set.
         super(name, false, isDecorated);
         _content = content;
         addCenterContent();
      }

      protected JComponent buildContent() {
         return _content;
      }
   }

}
