/*
 * Adapts the shared creature template console to the player application. The status view is built
 * from the working copy. Actions are allowed only when the working creature reports itself
 * actionable for the current username. The skill and passive skill calls are delegated to the PC
 * with the working creature, and the attack call is delegated with the attack alone.
 * shouldNeuterSpecials returns true for this console.
 */
package com.calsatro.d20.pc.console.creature;

import com.calsatro.d20.common.console.creature.Console_CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.view.CreatureStatusView;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.pc.PC;

/**
 * PC-level console for editing and recognizing the creatures' skills/attacks.
 */
public class Console_CreatureTemplate_PC
    extends Console_CreatureTemplate
{
  /**
   * @param pc Launches various required frames and windows for editing.
   * @param creature
   * @throws ClassNotFoundException/IllegalAccessException/InstantiationException
   */
  public Console_CreatureTemplate_PC(final PC pc, final GenericCreatureModel creature)
      throws ClassNotFoundException, IllegalAccessException, InstantiationException
  {
    super(pc, creature);
  }

  private PC accessPC()
  {
    // The cast holds because the only constructor passes a PC to the base class.
    return (PC) accessApp();
  }

  @Override
  protected CreatureStatusView buildCreatureStatusView()
  {
    return new CreatureStatusView(accessPC(), _creatureWorkingCopy, true);
  }

  @Override
  protected boolean isCreatureActionable()
  {
    // Actionability is decided by the creature for the logged-in username, so another player's
    // creature is not actionable here.
    return accessWorkingCreature().isActionable(accessPC().accessUsername());
  }

  @Override
  public void recognizeSkillRoll(final GenericSkill skill)
  {
    // Rolls are reported for the working copy, not an original creature, so unsaved edits in this
    // console affect them.
    accessPC().recognizeSkillRoll(accessWorkingCreature(), skill);
  }

  @Override
  public void recognizePassiveSkillRoll(final GenericSkill skill)
  {
    accessPC().recognizePassiveSkillRoll(accessWorkingCreature(), skill);
  }

  @Override
  public void recognizeAttack(DeclaredCreatureAttack attack)
  {
    // Only the attack is forwarded; no creature is passed along with it.
    accessPC().recognizeAttack(attack);
  }

  @Override
  protected boolean shouldNeuterSpecials()
  {
    // Always true for the player console, unconditionally.
    return true;
  }
}
