/*
 * Turns a JSON chat request into a game log entry and appends it to the application's log. The
 * "type" field picks a builder by the string constants below, and "text" is the body. A speaking
 * creature may be given, or null.
 */
package com.calsatro.d20.common.rest.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;

import org.springframework.stereotype.Service;

@Service
public class GameLogService {

    /**
     * Accepted values of the JSON "type" field; buildDialogEntry matches them exactly and
     * case-sensitively.
     */
    public static final String YELL = "yell";
    public static final String SAY = "say";
    public static final String DO = "do";
    public static final String EMOTE = "emote";
    public static final String WHISPER = "whisper";
    public static final String ALL = "all";

    private AbstractApp abstractApp;

    public void setAbstractApp(AbstractApp abstractApp) {
        this.abstractApp = abstractApp;
    }

    /**
     * Every failure is reported as the same IncorrectJSONException. This covers a missing field
     * (node.get returns null, so asText throws), an unknown type, and an error from a builder or
     * from the log.
     */
    public void addToGamelog(JsonNode node, AbstractCreatureInPlay creatureInPlay) throws IncorrectJSONException {
        try {
            String type = node.get("type").asText();
            String text = node.get("text").asText();

            GameLogEntry entry = buildDialogEntry(text, type, creatureInPlay);
            abstractApp.addToGameLog(entry);

        } catch (Exception e) {
            throw new IncorrectJSONException("Incorrect game log entry!");
        }
    }

    /**
     * Adds an entry with no speaking creature.
     */
    public void addToGamelog(JsonNode node) throws IncorrectJSONException {
        addToGamelog(node, null);
    }


    /**
     * A yell is upper-cased first, so "help" is logged as "HELP". The "all" type ignores the
     * creature and tags the message with the current username. An unmatched type throws a plain
     * Exception.
     */
    private GameLogEntry buildDialogEntry(String text, String type, AbstractCreatureInPlay creatureInPlay) throws Exception {
        switch (type) {
            case YELL: {
                return GameLogTokenFactory.Dialog.buildYell(creatureInPlay, text.toUpperCase());
            }
            case SAY: {
                return GameLogTokenFactory.Dialog.buildSay(creatureInPlay, text);
            }
            case DO: {
                return GameLogTokenFactory.Dialog.buildDo(creatureInPlay, text);
            }
            case EMOTE: {
                return GameLogTokenFactory.Dialog.buildEmote(creatureInPlay, text);
            }
            case WHISPER: {
                return GameLogTokenFactory.Dialog.buildWhisper(creatureInPlay, text);
            }
            case ALL: {
                return GameLogTokenFactory.buildChatToAllMessage(text, abstractApp.accessUsername());
            }
            default: {
                throw new Exception();
            }
        }
    }

}
