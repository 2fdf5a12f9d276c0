/*
 * Manages creature images kept under the CTR category of the campaign's resource store. Uploads
 * and listings work only on a DM and throw UnsupportedFunctionalityException elsewhere. Link
 * lookup works for both roles, reading the entity file from the DM's store or through the PC's
 * resource client. Links handed out are paths relative to the campaign RES folder, and listings
 * are JSON arrays of id and link pairs.
 */
package com.calsatro.d20.common.rest.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.rest.exceptions.CreatureImageExcaption;
import com.calsatro.d20.common.rest.exceptions.UnsupportedFunctionalityException;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.RESEntity;
import com.calsatro.transport.exceptions.TransportException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;

import org.springframework.stereotype.Service;

@Service
public class ImageService {

    private AbstractApp abstractApp;
    private String resFolderName = "res";
    /**
     * Module folder used when an upload gives no module.
     */
    private String defaultModule = "Imported";
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Resource category passed to every store call and used as the first segment of each link.
     */
    private String category = "CTR";

    public void setAbstractApp(AbstractApp abstractApp) {
        this.abstractApp = abstractApp;
    }

    /**
     * DM only. Writes the bytes as a file under the campaign's RES/CTR/module folder, rescans the
     * category and returns the resource ID for "module/name". An empty or absent module falls back
     * to "Imported", giving RES/CTR/Imported and "Imported/name".
     */
    public Short uploadImage(byte[] bytes, String name, String module) throws CreatureImageExcaption, UnsupportedFunctionalityException {
        if (abstractApp instanceof DM) {
            if (null == module || module.isEmpty()) {
                module = defaultModule;
            }
            Short ID = null;
            try {
                File categoryDir = new File(abstractApp.accessCampaign().getRES().getAbsolutePath() + File.separator + category);
                File moduleDIr = new File(createPathToModule(module));
                File img = new File(moduleDIr.getAbsoluteFile() + File.separator + name);
                // Canonical paths are compared, so a module or name that resolves outside RES/CTR
                // or outside the module folder is refused before any folder is made or file
                // written. This includes names containing ".." or an absolute path.
                if (!isInside(categoryDir, moduleDIr) || !isInside(moduleDIr, img)) {
                    throw new CreatureImageExcaption("Uploading error!");
                }
                // The module folder is created only after both checks pass; folders that already
                // exist are left as they are.
                moduleDIr.mkdirs();

                BufferedOutputStream stream = null;
                // A file of the same name already in the module folder is overwritten.
                stream = new BufferedOutputStream(new FileOutputStream(img));
                stream.write(bytes);
                stream.close();

                ((DM) abstractApp).accessRES().scanForChanges(category);
                ((DM) abstractApp).recognizeResourceRefresh();
                // The rescan and refresh come first so that the store has registered the new file
                // before its ID is looked up by "module/name".
                ID = ((DM) abstractApp).accessRES().getID(category, module + "/" + name);

            } catch (IOException | UnknownEntityException e) {
                throw new CreatureImageExcaption("Uploading error!");
            }
            return ID;
        } else {
            throw new UnsupportedFunctionalityException();
        }
    }

    /**
     * The appended separator keeps a sibling with a shared prefix from counting as inside, so base
     * "CTR" does not contain "CTR2/x". A file equal to the base itself is also not inside.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Built from the absolute RES path, the same way categoryDir is formed, so the two canonical
     * paths are compared on equal footing.
     */
    private String createPathToModule(String module) {
        String res = abstractApp.accessCampaign().getRES().getAbsolutePath();
        return res + File.separator + category  + File.separator + module;
    }

    /**
     * Lists every entity in the CTR category as JSON; an IOException from the store becomes a
     * CreatureImageExcaption.
     */
    public ArrayNode getAllImages() throws CreatureImageExcaption, UnsupportedFunctionalityException {
        if (abstractApp instanceof DM) {
            try {
                Collection<RESEntity> collection = ((DM) abstractApp).accessRES().getListing(category);
                return mapRESToJson(collection);
            } catch (IOException e) {
                throw new CreatureImageExcaption();
            }
        } else {
            throw new UnsupportedFunctionalityException("Changing of images supported only for GM");
        }
    }

    /**
     * Each entity becomes {id, link}, where link is "/CTR/" followed by its filename key.
     */
    private ArrayNode mapRESToJson(Collection<RESEntity> entities) {
        ArrayNode nodes = mapper.createArrayNode();
        for (RESEntity entity : entities) {
            ObjectNode link = mapper.createObjectNode();
            link.put("id", entity.getID());
            link.put("link", "/" + category + "/" + entity.getFilenameKey());
            nodes.add(link);
        }
        return nodes;
    }

    /**
     * Image ID 0 means no image, and the string "null" is returned. Otherwise the entity file's path
     * under the campaign's RES folder is returned, so "/data/res/CTR/a.png" becomes "/CTR/a.png".
     */
    public String getLinkForCreature(Long uin) throws CreatureImageExcaption {
        short imageID = abstractApp.accessCreature(uin).getImageID();
        String link = "null";
        if (!(imageID == 0)) {
            try {
                if (abstractApp instanceof DM) {
                    link = getLinkDM(imageID);
                } else {
                    link = getLinkPC(imageID);
                }
            } catch (IOException | UnknownEntityException | TransportException e) {
                throw new CreatureImageExcaption();
            }
            link = link.substring(abstractApp.accessCampaign().getRES().getPath().length());
        }
        return link;
    }

    /**
     * Reads the file path from the DM's own resource store.
     */
    private String getLinkDM(short imageID) throws IOException, UnknownEntityException {
        return (((DM) abstractApp).accessRES().getEntityFile(category, imageID)).getPath();
    }

    /**
     * Reads the file path through the PC's resource client, which can also fail with a
     * TransportException.
     */
    private String getLinkPC(short imageID) throws IOException, UnknownEntityException, TransportException {
        return ((PC) abstractApp).accessResClient().getEntityFile(category, imageID).getPath();
    }
}
