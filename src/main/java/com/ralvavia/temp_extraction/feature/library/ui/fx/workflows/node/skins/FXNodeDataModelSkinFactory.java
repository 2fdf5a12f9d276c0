/*
 * Builds JavaFX skins for workflow nodes and connections by picking a skin class from per-type
 * registries and creating it through reflection. Node skins are chosen by the node type held in
 * the node's NodeDataModel value, and connection skins by the connection's type string. The two
 * add methods fill the registries, and the createSkin overrides hand off to the private choose
 * methods, which fall back to a default class when a type is not registered. Child factories and
 * new instances receive the same node-type map object and copies of both default classes, so later
 * node-type registrations on any of them are seen by all.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.evrenix.util.LoggingManager;

import eu.mihosoft.vrl.workflow.Connection;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.DefaultFXConnectionSkin;
import eu.mihosoft.vrl.workflow.fx.FXConnectionSkin;
import eu.mihosoft.vrl.workflow.fx.FXFlowNodeSkin;
import eu.mihosoft.vrl.workflow.fx.FXFlowNodeSkinBase;
import eu.mihosoft.vrl.workflow.fx.FXSkin;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;
import eu.mihosoft.vrl.workflow.fx.FXValueSkinFactory;
import eu.mihosoft.vrl.workflow.skin.ConnectionSkin;
import eu.mihosoft.vrl.workflow.skin.Skin;
import eu.mihosoft.vrl.workflow.skin.SkinFactory;
import eu.mihosoft.vrl.workflow.skin.VNodeSkin;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javafx.scene.Parent;

public class FXNodeDataModelSkinFactory extends FXSkinFactory {

    /**
     * Connection type to skin class; looked up by chooseConnectionSkin.
     */
    private final Map<String, Class<? extends FXConnectionSkin>> connectionSkins = new HashMap<>();
    /**
     * Node type to skin class; not final because createChild and newInstance point the new factory
     * at this same map.
     */
    private Map<String, Class<? extends FXFlowNodeSkinBase>> valueSkins = new HashMap<>();

    private Class<? extends FXFlowNodeSkinBase> defaultNodeSkinClass = FXFlowNodeSkinBase.class;
    private Class<? extends FXConnectionSkin> defaultConnectionSkinClass = DefaultFXConnectionSkin.class;

    public FXNodeDataModelSkinFactory(Parent fxParent) {
        super(fxParent);
    }

    public FXNodeDataModelSkinFactory(Parent fxParent, FXSkinFactory parentFactory) {
        super(fxParent, parentFactory);
    }


    /**
     * Expects the node's value object to hold a NodeDataModel; any other value fails the cast. The
     * type "default" returns the default skin at once and leaves the title unchanged. For any
     * other type, such as "Feature", the title is set to "Feature" and the class registered for
     * "Feature" is used, or the default class if none is registered.
     */
    private FXFlowNodeSkin chooseNodeSkin(VNode n, VFlow flow) {
        FXFlowNodeSkin skin;
        NodeDataModel value = (NodeDataModel) n.getValueObject().getValue();

        if (value.getNodeType().equals("default")) {
            return createSkinInstanceOfClass(getDefaultNodeSkin(), n, flow);
        }
        String type = value.getNodeType();
        n.setTitle(type);
        Class<? extends FXFlowNodeSkinBase> skinClass = valueSkins.get(type);
        if (skinClass == null) {
            skinClass = getDefaultNodeSkin();
        }

        skin = createSkinInstanceOfClass(skinClass, n, flow);

        return skin;
    }

    /**
     * Every node skin class needs a public (FXSkinFactory, VNode, VFlow) constructor; this factory
     * is passed as the first argument. If lookup or construction fails, the error is logged as a
     * warning and null is returned rather than thrown.
     */
    private FXFlowNodeSkin createSkinInstanceOfClass(Class<? extends FXFlowNodeSkinBase> skinClass, VNode n, VFlow flow) {
        FXFlowNodeSkin skin;

        try {
            Constructor<? extends FXFlowNodeSkinBase> constructor
                    = skinClass.getConstructor(FXSkinFactory.class, VNode.class, VFlow.class);
            skin = constructor.newInstance(this, n, flow);
        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException | NoSuchMethodException ex) {
            skin = null;
            LoggingManager.getLogger(FXValueSkinFactory.class).warn(ex.getMessage(), ex.getCause());
        }
        return skin;
    }

    /**
     * Connection types with no registered class fall back to DefaultFXConnectionSkin.
     */
    private ConnectionSkin chooseConnectionSkin(Connection c, VFlow flow, String type) {

        String connectionType = c.getType();
        Class<? extends FXConnectionSkin> skinClass = connectionSkins.get(connectionType);

        if (skinClass == null) {
            skinClass = DefaultFXConnectionSkin.class;
        }

        return createConnectionSkinOfClass(skinClass, c, flow, type);
    }

    private ConnectionSkin createConnectionSkinOfClass(Class<? extends FXConnectionSkin> skinClass,
                                                       Connection c, VFlow flow,
                                                       String type) {

        FXConnectionSkin skin;
        try {
            Constructor<? extends FXConnectionSkin> constructor
                    = skinClass.getConstructor(
                    FXSkinFactory.class, Parent.class,
                    Connection.class, VFlow.class,
                    String.class);

            // The skin is attached to this factory's JavaFX parent, and init() runs only after
            // construction succeeds.
            skin = constructor.newInstance(this, getFxParent(), c, flow, type);
            skin.init();

        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | InstantiationException | NoSuchMethodException ex) {
            // On any reflection failure the warning is logged and the caller gets null.
            skin = null;
            LoggingManager.getLogger(FXValueSkinFactory.class).warn(ex.getMessage(), ex.getCause());
        }
        return skin;
    }
    
    /**
     * Throws IllegalArgumentException when the constructor lookup fails. Otherwise it registers
     * the class, replacing any earlier class for the same node type.
     */
    public void addSkinClassForDataModel(String nodeType, Class<? extends FXFlowNodeSkinBase> skinClass) {

        boolean notAvailable = true;
        try {
            FXFlowNodeSkinBase.class.getConstructor(FXSkinFactory.class, VNode.class, VFlow.class);
            notAvailable = false;
        } catch (NoSuchMethodException ex) {
            LoggingManager.getLogger(FXValueSkinFactory.class).warn(ex.getMessage(), ex.getCause());
        } catch (SecurityException ex) {
            LoggingManager.getLogger(FXValueSkinFactory.class).warn(ex.getMessage(), ex.getCause());
        }

        if (notAvailable) {
            throw new IllegalArgumentException("Required constructor missing: ("
                    + FXSkinFactory.class.getSimpleName() + ", "
                    + VNode.class.getSimpleName() + ", "
                    + VNode.class.getSimpleName() + ")");
        }

        valueSkins.put(nodeType, skinClass);
    }

    /**
     * Same pattern as addSkinClassForDataModel, but for connection skins with the five-argument
     * constructor. A repeated type overwrites the earlier entry.
     */
    public void addSkinClassForConnectionType(String connectionType, Class<? extends FXConnectionSkin> skinClass) {

        boolean notAvailable = true;
        try {
            DefaultFXConnectionSkin.class.getConstructor(
                    FXSkinFactory.class, Parent.class,
                    Connection.class, VFlow.class,
                    String.class);
            notAvailable = false;
        } catch (SecurityException | NoSuchMethodException ex) {
            LoggingManager.getLogger(FXValueSkinFactory.class).warn(ex.getMessage(), ex.getCause());
        }

        if (notAvailable) {
            throw new IllegalArgumentException("Required constructor missing: ("
                    + FXSkinFactory.class.getSimpleName() + ", "
                    + Parent.class.getSimpleName() + ", "
                    + VFlow.class.getSimpleName() + ", "
                    + String.class
                    + ")");
        }

        connectionSkins.put(connectionType, skinClass);
    }

    @Override
    public VNodeSkin createSkin(VNode n, VFlow flow) {
        return chooseNodeSkin(n, flow);
    }

    @Override
    public ConnectionSkin createSkin(Connection c, VFlow flow, String type) {
        return chooseConnectionSkin(c, flow, type);
    }

    @Override
    public SkinFactory<FXConnectionSkin, FXFlowNodeSkin> createChild(Skin parent) {
        // The child draws into the parent skin's content node, so the parent must be an FXSkin;
        // any other skin fails the cast.
        FXNodeDataModelSkinFactory result = new FXNodeDataModelSkinFactory(((FXSkin) parent).getContentNode(), this);
        result.valueSkins = this.valueSkins;
        result.defaultNodeSkinClass = this.defaultNodeSkinClass;
        result.defaultConnectionSkinClass = this.defaultConnectionSkinClass;
        return result;
    }

    @Override
    public FXNodeDataModelSkinFactory newInstance(Parent fxParent, FXSkinFactory parentFactory) {
        FXNodeDataModelSkinFactory result = new FXNodeDataModelSkinFactory(fxParent, parentFactory);
        result.valueSkins = this.valueSkins;
        result.defaultNodeSkinClass = this.defaultNodeSkinClass;
        result.defaultConnectionSkinClass = this.defaultConnectionSkinClass;
        return result;
    }

    public Class<? extends FXFlowNodeSkinBase> getDefaultNodeSkin() {
        return defaultNodeSkinClass;
    }

    public void setDefaultNodeSkin(Class<? extends FXFlowNodeSkinBase> defaultNodeSkin) {
        Objects.requireNonNull(defaultNodeSkin);

        this.defaultNodeSkinClass = defaultNodeSkin;
    }

    public Class<? extends FXConnectionSkin> getDefaultConnectionSkin() {
        return defaultConnectionSkinClass;
    }

    /**
     * Rejects null with a NullPointerException, so the default stays set.
     */
    public void setDefaultConnectionSkin(Class<? extends FXConnectionSkin> defaultConnectionSkin) {
        Objects.requireNonNull(defaultConnectionSkin);

        this.defaultConnectionSkinClass = defaultConnectionSkin;
    }
}
