/*
 * Lets a player view and edit a creature, with changes sent to the game master for review rather
 * than applied directly. A template property named "edit" acts as a lock. The constructor closes
 * the view at once when it reads "pending". recognizePressedOK sets it to "pending", clones the
 * original, commits the edits into the clone and submits it through the stub, restoring the
 * previous value if any of those steps throws. Rolls, saves, attacks and spell casts are forwarded
 * to the PC or its stub for the original creature, and casting a spell also closes the window.
 */
package com.calsatro.d20.pc.console.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.view.AbstractCreatureView;
import com.calsatro.d20.common.creature.view.Content_Items;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.lf.res.CategoryEntityChooser_PC;
import com.calsatro.d20.dm.creature.DMCreatureView;
import com.calsatro.d20.pc.PC;
import com.calsatro.res.server.RESEntity;
import com.calsatro.transport.exceptions.TransportException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;

/**
 * Player Creature Viewer. Displays the Creature and submits edits to the
 * Game Master for review.
 */
public class PlayerCreatureView
    extends AbstractCreatureView<PC>
{
  /**
   * Closes the view right away if a change to the creature is already pending GM approval.
   *
   * @param app
   * @param creature
   */
  public PlayerCreatureView(final PC app, final AbstractCreatureInPlay creature)
  {
    super(app, creature);
    // The comparison ignores case, so "Pending" also locks the view.
    if(creature.getTemplate().getProperty("edit").equalsIgnoreCase("pending"))
    {
      D20LF.Dlg.showInfo(parent, "Editing of the selected creature(s) is currently unavailable. A change is already pending GM approval.");
      // Closing goes through the parent's cancel button, so the same cancel path runs as if the
      // player had pressed it.
      parent.getButtonCancel().doClick();
    }
  }

  @Override
  public void recognizeAttack(DeclaredCreatureAttack attack)
  {
    _app.recognizeAttack(attack);
  }

  @Override
  public void recognizeSkillRoll(GenericSkill skill)
  {
    try
    {
      // Skill requests are identified by the original creature's UIN, not the working copy.
      _app.accessStub().skillRequested(_creatureOriginal.getUIN(), skill);
    }
    catch(TransportException te)
    {
      LoggingManager.warn(PlayerCreatureView.class, "Failed to request skill", te);
    }
  }

  @Override
  public void recognizePassiveSkillRoll(final GenericSkill skill)
  {
    try
    {
      // Passive skills use the same skillRequested call as active ones, so the request itself does
      // not say which kind it was.
      _app.accessStub().skillRequested(_creatureOriginal.getUIN(), skill);
    }
    catch(TransportException te)
    {
      LoggingManager.warn(PlayerCreatureView.class, "Failed to request skill", te);
    }
  }

  @Override
  public void recognizeSpellBeingCast(SpellBeingCast spell)
  {
    _app.recognizeSpellBeingCast(_creatureOriginal, spell);
    // The window is disposed right after the cast is handed to the PC.
    parent.disposeWindow();
  }

  @Override
  public void recognizeSavingThrow(SavingThrow save)
  {
    _app.recognizeSave(_creatureOriginal, save);
  }

  @Override
  public void recognizeAbilityRoll(AbilityRoll roll)
  {
    _app.recognizeAbilityRoll(_creatureOriginal, roll);
  }

  @Override
  public void recognizePressedOK()
      throws Exception
  {
    try
    {
      // A UserVisibleException from any step passes through unchanged; any other exception is
      // logged and wrapped in a VerificationException.
      verify();

      if(D20LF.Dlg.showConfirmation(parent, "Submit this updated Creature to the Game Master for review?"))
      {
        // The old value is kept so it can be restored if cloning, committing or submission fails.
        final String previousEdit = _creatureOriginal.getTemplate().getProperty("edit");
        // Setting "pending" before cloning means the submitted clone carries it too, and the
        // original is locked against being reopened in this view.
        _creatureOriginal.getTemplate().addProperty("edit", "pending");
        try
        {
          // Edits are committed into the serialized copy, so the original's data stays unedited
          // locally, apart from the edit flag, and only the clone is sent.
          final AbstractCreatureInPlay clone = ObjectLibrary.deepCloneUsingSerialization(_creatureOriginal);
          commit(clone);
          _app.accessStub().submitCreature(_creatureOriginal.getUIN(), clone);
        }
        catch(Exception e)
        {
          _creatureOriginal.getTemplate().addProperty("edit", previousEdit);
          // The rethrown exception reaches the outer handlers below, which pass a
          // UserVisibleException through and wrap anything else.
          throw e;
        }
      }
    }
    catch(UserVisibleException uve)
    {
      throw uve;
    }
    catch(Exception e)
    {
      LoggingManager.severe(DMCreatureView.class, "Unexpected error", e);
      throw new VerificationException("Unexpected error", e);
    }
  }

  @Override
  protected Content_Items<PC> buildContent_Items(long originalUIN,boolean editable)
  {
    // The editable argument is not passed on; the player items panel is built the same way for
    // either value.
    return new PlayerContent_Items(_app, _creatureWorkingCopy, originalUIN);
  }

  @Override
  protected CategoryEntityChooser_PC buildChooser(final AbstractApp app, final JComponent anchor, final File file)
  {
    final String category = "CTR";

    Collection<RESEntity> entities;
    try
    {
      // The listing is always requested for this one fixed category string.
      entities = app.accessRES().getListing(category);
    }
    catch(IOException ioe)
    {
      final String msg = "Failed to get entity listing";
      LoggingManager.warn(DMCreatureView.class, msg, ioe);
      D20LF.Dlg.showError(anchor, msg + " - see log");
      // After the error dialog, the chooser still opens, with an empty entity list.
      entities = new ArrayList<RESEntity>();
    }

    return new CategoryEntityChooser_PC(app, category, entities, file);
  }
}
