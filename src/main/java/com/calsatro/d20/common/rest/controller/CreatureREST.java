/*
 * Spring REST controller that answers the local web server's creature, game-log, data and image
 * requests by delegating to injected services and to the JSON converter and updater. Every
 * per-creature request goes through findOwned first, so a creature that is missing or not visible
 * to this app's user is reported the same way. The app is set through setAbstractApp rather than
 * injected, and updateCreature branches on whether it is the game master's app.
 */
package com.calsatro.d20.common.rest.controller;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.rest.exceptions.CreatureImageExcaption;
import com.calsatro.d20.common.rest.exceptions.CreatureNotFoundException;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.exceptions.UnsupportedFunctionalityException;
import com.calsatro.d20.common.rest.mapping.CreatureTemplateJSONUpdater;
import com.calsatro.d20.common.rest.mapping.CreatureTemplateToJSONConverter;
import com.calsatro.d20.common.rest.service.AdditionalDataService;
import com.calsatro.d20.common.rest.service.CreatureService;
import com.calsatro.d20.common.rest.service.GameLogService;
import com.calsatro.d20.common.rest.service.ImageService;
import com.calsatro.d20.common.rest.util.CreatureChangesStorage;
import com.calsatro.d20.dm.DM;
import com.calsatro.common.ObjectLibrary;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The creature API of the local web server, for the dice, card and extension pages:
 * <pre>
 * GET  /api/creatures                     UIN and name of every creature in play
 * GET  /api/creatures/{uin}[?fields=a,b]  the creature as JSON (whole, or only the named fields)
 * PUT  /api/creatures/{uin}               applies the JSON to the creature and sends it on
 * GET  /api/creatures/{uin}/lastupdate    when the creature was last changed through the API
 * POST /api/creatures/{uin}/gamelog       a game-log entry spoken by the creature
 * POST /api/gamelog                       a game-log entry
 * GET  /api/data                          look-up data (feats, skills, classes...)
 * GET  /api/images                        the creature images
 * POST /api/images?name=n&amp;module=m        uploads an image (the body is the image bytes)
 * </pre>
 * A player's app only reaches the creatures its user owns or that are public.
 */
@RestController
@RequestMapping("/api")
public class CreatureREST {

	/**
	 * Set by setAbstractApp, not by Spring; updateCreature treats anything but a DM app, null
	 * included, as a player's app.
	 */
	private AbstractApp abstractApp;

	@Autowired
	private CreatureService creatureService;
	@Autowired
	private CreatureTemplateToJSONConverter converter;
	@Autowired
	private CreatureTemplateJSONUpdater updater;
	@Autowired
	private GameLogService gameLogService;
	@Autowired
	private AdditionalDataService additionalDataService;
	@Autowired
	private ImageService imageService;

	public void setAbstractApp(AbstractApp abstractApp) {
		this.abstractApp = abstractApp;
	}

	@GetMapping("/creatures")
	public JsonNode getCreatures() {
		return creatureService.getAllVisibleCreaturesNames();
	}

	@GetMapping("/creatures/{uin}")
	public JsonNode getCreature(@PathVariable("uin") Long uin, @RequestParam(value = "fields", required = false) String fields)
			throws CreatureNotFoundException, CreatureImageExcaption, IncorrectJSONException {
		// Throws before the template is read when the UIN is unknown or not owned.
		AbstractCreatureInPlay creatureInPlay = findOwned(uin);
		// No fields, or only blanks, returns the whole creature.
		if (fields == null || fields.trim().isEmpty()) {
			return converter.toJSON(creatureInPlay.getTemplate(), uin);
		}
		// The separator also takes the spaces around each comma: "name, hp" gives "name" and "hp".
		List<String> required = Arrays.asList(fields.split("\\s*,\\s*"));
		return converter.toJSON(creatureInPlay.getTemplate(), uin, required);
	}

	/**
	 * The game master's creature is changed in place and sent to the players; a player's change is
	 * made on a copy and submitted to the game master, who decides on it.
	 */
	@PutMapping("/creatures/{uin}")
	public JsonNode updateCreature(@PathVariable("uin") Long uin, @RequestBody JsonNode body)
			throws CreatureNotFoundException, CreatureImageExcaption, IncorrectJSONException {
		AbstractCreatureInPlay creatureInPlay = findOwned(uin);
		if (abstractApp instanceof DM) {
			updater.update(creatureInPlay.getTemplate(), body);
			creatureService.updateDM(creatureInPlay);
		} else {
			// The copy is made by serialization, so the update leaves the creature in play
			// unchanged.
			AbstractCreatureInPlay clone = ObjectLibrary.deepCloneUsingSerialization(creatureInPlay);
			updater.update(clone.getTemplate(), body);
			creatureService.updatePC(uin, clone);
		}
		// Recorded on both paths, so lastupdate moves for a player's submitted change as well.
		CreatureChangesStorage.getInstance().logModification(uin);
		// Built from the creature in play: for a player, this is the unchanged original, not the
		// submitted copy.
		return converter.toJSON(creatureInPlay.getTemplate(), uin);
	}

	@GetMapping("/creatures/{uin}/lastupdate")
	public JsonNode getLastUpdate(@PathVariable("uin") Long uin) throws CreatureNotFoundException {
		// Called only for its check: an unknown or foreign UIN throws before the time is read.
		findOwned(uin);
		ObjectNode node = new ObjectMapper().createObjectNode();
		node.put("UIN", uin);
		node.put("lastupdate", CreatureChangesStorage.getInstance().getLastModificationTime(uin).getTime());
		return node;
	}

	@PostMapping("/creatures/{uin}/gamelog")
	public void addToGameLog(@PathVariable("uin") Long uin, @RequestBody JsonNode body)
			throws CreatureNotFoundException, IncorrectJSONException {
		gameLogService.addToGamelog(body, findOwned(uin));
	}

	@PostMapping("/gamelog")
	public void addToGameLog(@RequestBody JsonNode body) throws IncorrectJSONException {
		// Unlike the overload above, no creature is attached to the entry.
		gameLogService.addToGamelog(body);
	}

	@GetMapping("/data")
	public Map<String, Object> getAdditionalData() {
		return additionalDataService.collectData();
	}

	@GetMapping("/images")
	public JsonNode getImages() throws CreatureImageExcaption, UnsupportedFunctionalityException {
		return imageService.getAllImages();
	}

	@PostMapping("/images")
	public JsonNode uploadImage(@RequestParam("name") String name, @RequestParam(value = "module", required = false) String module,
			@RequestBody byte[] bytes) throws CreatureImageExcaption, UnsupportedFunctionalityException {
		ObjectNode node = new ObjectMapper().createObjectNode();
		// The service's result for the upload is returned under "id".
		node.put("id", imageService.uploadImage(bytes, name, module));
		return node;
	}

	private AbstractCreatureInPlay findOwned(Long uin) throws CreatureNotFoundException {
		// A missing creature and one the ownership check rejects both raise
		// CreatureNotFoundException, so a caller can't tell them apart.
		AbstractCreatureInPlay creatureInPlay = creatureService.findInPlayByUIN(uin);
		if (creatureInPlay == null || !creatureService.checkOwnership(creatureInPlay)) {
			throw new CreatureNotFoundException(uin);
		}
		return creatureInPlay;
	}
}
