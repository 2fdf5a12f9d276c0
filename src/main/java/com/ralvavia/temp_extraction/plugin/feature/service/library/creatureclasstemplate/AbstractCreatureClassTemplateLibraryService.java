/*
 * Holds creature class templates in memory in a set that is ordered and deduplicated by
 * case-insensitive name, and applies the common library workflows to them. findSame filters that
 * set with each template's own same rule. The candidate lookup ranks enabled templates of the same
 * type and name by matching source and product. Creature sync refreshes the DM app's template
 * library, then gives the template to each creature holding a matching class. Export derives file
 * names from name and source, and storage is left to subclasses.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate;

import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.D20;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.creatureclass.CreatureClassNotInstalledException;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

public abstract class AbstractCreatureClassTemplateLibraryService extends CommonRulesLibrary<CreatureClassTemplate> {

	protected static final Logger lg = LoggingManager.getLogger(AbstractCreatureClassTemplateLibraryService.class);

	/**
	 * Because CCTComp compares names only, adding a template whose name differs only in case from
	 * a held one leaves the set unchanged, since TreeSet.add keeps the existing element.
	 */
	protected Set<CreatureClassTemplate> creatureClassTemplates = new TreeSet<>(new CCTComp());

	public static Comparator<CreatureClassTemplate> syncPriorityComparator = new Comparator<CreatureClassTemplate>() {

		@Override
		public int compare(CreatureClassTemplate cct1, CreatureClassTemplate cct2) {
			if (cct1.getSource().equalsIgnoreCase(cct2.getSource())) {
				return 0;
			}
			return 1;
		}
	};

	public AbstractCreatureClassTemplateLibraryService(AbstractApp app) {
		super(app);
	}

	public abstract CreatureClassTemplate getCreatureClassTemplate(String name) throws CreatureClassNotInstalledException;

	@Override
	public abstract void syncLibWithCommonData();

	@Override
	protected void forceSyncWithCreatures(CreatureClassTemplate cct, Set<GenericCreatureModel> creatureModels) {
		lg.debug("Syncing " + cct.getName());

		// If the library lacks the template, the exception is printed and the creature loop below
		// still runs.
		try {
			((DM) app).accessCreatureClassTemplateLibrary().syncToCreatureClassBinder(false);
			((DM) app).accessCreatureClassTemplateLibrary().getCreatureClassTemplate(cct.getName()).setEnabled(false);
			((DM) app).accessCreatureClassTemplateLibrary().getCreatureClassTemplate(cct.getName()).setEnabled(true);
		} catch (CreatureClassNotInstalledException e) {
			e.printStackTrace();
		}

		// Creatures with neither matching class are only logged and left unchanged.
		for (GenericCreatureModel gcm : creatureModels) {
			// match by class name first, then by the class this template is a variant of
			if (gcm.getTemplate().getClasses().accessClass(cct.getName()) != null) {
				gcm.getTemplate().getClasses().accessClass(cct.getName()).restoreTransientReferences(cct);
			} else if (cct.accessVariantOfClass() != null
					&& gcm.getTemplate().getClasses().accessClass(cct.accessVariantOfClass()) != null) {
				gcm.getTemplate().getClasses().accessClass(cct.accessVariantOfClass()).restoreTransientReferences(cct);
			} else
				lg.debug("didn't find class " + cct.getName());
		}
	}

	/**
	 * A candidate must be enabled, have exactly the same type and have the same name ignoring
	 * case; cts itself qualifies when it is held and enabled.
	 */
	public List<CreatureClassTemplate> findCandidatesToSyncWith(CreatureClassTemplate cts) {
		return creatureClassTemplates.stream()
				.filter(t -> t.isEnabled() && t.getType().equals(cts.getType())
						&& t.getName().equalsIgnoreCase(cts.getName()))
				.collect(Collectors.toList());
	}

	/*
	 * Priority to candidate with same source and product, then same source only
	 */
	public CreatureClassTemplate findMostPrioritizedCandidate(CreatureClassTemplate cts) {
		// Example: for cts with source S and product P, candidates (S,P) and (S,Q) yield (S,P);
		// candidates (S,Q) and (T,P) yield (S,Q); when several match one tier, findAny may return
		// any of them.
		List<CreatureClassTemplate> sameName = findCandidatesToSyncWith(cts);
		if (!sameName.isEmpty()) {

			Optional<CreatureClassTemplate> bestMatch = sameName.stream()
					.filter(trig -> trig.getSource().equalsIgnoreCase(cts.getSource())
							&& trig.getProduct().equalsIgnoreCase(cts.getProduct()))
					.findAny();
			if (bestMatch.isPresent()) {
				return bestMatch.get();
			}
			Optional<CreatureClassTemplate> sourceOnlyMatch = sameName.stream()
					.filter(trig -> trig.getSource().equalsIgnoreCase(cts.getSource()))
					.findAny();
			if (sourceOnlyMatch.isPresent()) {
				return sourceOnlyMatch.get();
			}

			// No candidate shares the source at this point, so the head of the queue is returned;
			// it is never null because sameName is not empty.
			Queue<CreatureClassTemplate> customSourcePriority = new PriorityQueue<>(
					syncPriorityComparator);
			customSourcePriority.addAll(sameName);
			return customSourcePriority.peek();

		}
		// null means no enabled template has this type and name.
		return null;

	}

	@Override
	public abstract void addToStorage(CreatureClassTemplate object) throws UserVisibleException;

	@Override
	public abstract List<CreatureClassTemplate> reloadFromStorage();

	@Override
	public abstract void updateInStorage(CreatureClassTemplate object) throws IOException, XMLException;

	@Override
	public abstract CreatureClassTemplate copyInStorage(CreatureClassTemplate object) throws UserVisibleException;

	@Override
	public abstract void deleteFromStorage(List<CreatureClassTemplate> objects) throws IOException, XMLException;

	/*
	 * Checks if library contains object and changes name of object, returns false
	 * if not successful
	 */
	protected boolean generateUnusedName(CreatureClassTemplate trigger) {
		// Example: "Fighter" is tried as "Fighter 2", "Fighter 3" and so on up to "Fighter 1000";
		// on failure the template keeps the last name tried, not the original.
		String name = trigger.getName();
		int tries = 1;
		while (tries++ < 1000) {
			trigger.setName(name + " " + tries);
			if (!containsSame(trigger)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void exportToXML(CreatureClassTemplate t, File location) throws UserVisibleException {
		// Encrypted templates can be exported only when D20.ALLOW_EXPORT is set.
		if (!D20.ALLOW_EXPORT && t.isEncrypted())
			throw new UserVisibleException(
					"Locked entry may not be exported. \nPlease deselect any features that are locked and try again.");
		super.exportToXML(t, location);
	}

	@Override
	public void exportToDirectory(CreatureClassTemplate cts, File location) throws UserVisibleException {

		// Every character other than ASCII letters, digits, dot and hyphen becomes an underscore,
		// e.g. "War Mage" with source "Core/2" gives War_Mage-Core_2.xml, and a null source gives
		// War_Mage.xml.
		String regex = "[^a-zA-Z0-9.-]";

		String fn = "";

		if (cts.getSource() != null) {
			fn = cts.getName().replaceAll(regex, "_") + "-" + cts.getSource().replaceAll(regex, "_");
		} else {

			fn = cts.getName().replaceAll(regex, "_");
		}

		File file = new File(location.getAbsoluteFile() + File.separator + fn + ".xml");

		exportToXML(cts, file);
	}

	/*
	 * returns the created CCT
	 */
	@Override
	public abstract CreatureClassTemplate createInStorage();

	public CreatureClassTemplate buildDefaultCreatureClassTemplate() {

		// Every call yields the same name, so two defaults collide under CCTComp; only the random
		// UUID id differs.
		CreatureClassTemplate cts = new CreatureClassTemplate("New Template", 0.0F, new byte[0], "d8", "",
				new String[0]);
		cts.setSource("source");
		cts.setId(UUID.randomUUID().toString());

		return cts;
	}

	@Override
	public boolean containsSame(CreatureClassTemplate cts) {
		// Unlike the inherited version, a null template gives false instead of reaching findSame.
		if (cts == null) {
			return false;
		}
		return !findSame(cts).isEmpty();
	}

	@Override
	public List<CreatureClassTemplate> findSame(CreatureClassTemplate cts) {

		// Uses each held template's same method rather than CCTComp, so the matches need not
		// follow name equality.
		return creatureClassTemplates.stream()
				.filter(t -> t.same(cts))
				.collect(Collectors.toList());
	}

	public synchronized List<CreatureClassTemplate> getCreatureClassTemplates() {
		return new ArrayList<>(creatureClassTemplates);
	}

	/**
	 * Unlike the candidate lookup, this name filter is case-sensitive; a null filter returns every
	 * template.
	 */
	public synchronized List<CreatureClassTemplate> getCreatureClasstemplates(String filter) {
		if (filter == null)
			return getCreatureClassTemplates();

		return getCreatureClassTemplates().stream()
				.filter(cct -> cct.getName().equals(filter))
				.collect(Collectors.toList());
	}

	/**
	 * Builds a new set instead of clearing the old one; among list entries whose names are equal
	 * ignoring case, only the first is kept.
	 */
	public void setCreatureClassTemplates(List<CreatureClassTemplate> cts) {
		creatureClassTemplates = new TreeSet<>(new CCTComp());
		creatureClassTemplates.addAll(cts);
	}

	public List<CreatureClassTemplate> getEnabledCreateClassTemplates() {
		return creatureClassTemplates.stream()
				.filter(t -> t.isEnabled())
				.collect(Collectors.toList());
	}

	public List<CreatureClassTemplate> getEnabledFCreatureClassTemplates(String type) {
		return creatureClassTemplates.stream()
				.filter(t -> t.isEnabled() && t.getType().equals(type))
				.collect(Collectors.toList());
	}

	/**
	 * filter is compared with the template type, not the name; both branches collect names into a
	 * set, so duplicates collapse.
	 */
	public Set<String> getAllCreatureClassTemplateNames(String filter, boolean enabledOnly) {
		Set<String> classList = null;
		if (enabledOnly) {
			classList = getCreatureClassTemplates().stream()
					.filter(template -> template.isEnabled() && template.getType().equals(filter))
					.map(CreatureClassTemplate::getName)
					.collect(Collectors.toSet());
		} else {
			return getCreatureClassTemplates().stream()
					.filter(template -> template.getType().equals(filter))
					.map(CreatureClassTemplate::getName)
					.collect(Collectors.toSet());
		}
		return classList;
	}

	public Set<String> getAllCreatureClassTemplateSourses(String typeCts, boolean enabledOnly) {
		return null;
	}

	public Set<String> getAllCreatureClassTemplateProducts(String typeCts, boolean enabledOnly) {
		return null;
	}

	// templates are unique by name, ignoring case
	class CCTComp implements Comparator<CreatureClassTemplate> {
		@Override
		public int compare(CreatureClassTemplate cct1, CreatureClassTemplate cct2) {
			return cct1.getName().compareToIgnoreCase(cct2.getName());
		}
	}

}
