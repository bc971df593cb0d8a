/*
 * A static registry of the services and settings shared by one generation run. Code reads them
 * through static getters instead of passing them as arguments. Each setter must therefore run
 * before the first read of its value, and every getter returns null until then. The fields are
 * plain statics, so there is a single set per class loader, seen by all threads. clear ends a run
 * by resetting every field to null.
 */
package cc.melvilor.octopus.utils;

import cc.melvilor.octopus.model.OctopusConf;
import cc.melvilor.octopus.service.ExpansionService;
import cc.melvilor.octopus.service.MockExampleDataService;
import cc.melvilor.octopus.service.ModeHandler;
import cc.melvilor.octopus.service.OctopusLogging;
import cc.melvilor.octopus.service.RequestMappingInfoHandler;

/**
 * 一次执行期间共享的对象
 */
public class Holder {

    private static OctopusLogging octopusLogging;

    private static OctopusConf octopusConf;

    private static ClassLoader classLoader;

    private static JavaDocReader javaDocReader;

    private static MockExampleDataService mockExampleData;

    private static ExpansionService expansionService;

    private static RequestMappingInfoHandler requestMappingInfoHandler;

    private static ModeHandler modeHandler;

    /**
     * This mapper's caches tie references to one Components object, so it has to be replaced or
     * cleared before the next run.
     */
    private static ComponentsMapper componentsMapper;

    /**
     * 清除本次执行保存的全部对象
     */
    public static void clear() {
        // Every field is nulled, so after clear each getter returns null until its setter is
        // called again; a field left out here would carry its object into the next run.
        octopusLogging = null;
        octopusConf = null;
        classLoader = null;
        javaDocReader = null;
        mockExampleData = null;
        expansionService = null;
        requestMappingInfoHandler = null;
        modeHandler = null;
        componentsMapper = null;
    }

    public static OctopusLogging getOctopusLogging() {
        return octopusLogging;
    }

    public static void setOctopusLogging(OctopusLogging octopusLogging) {
        Holder.octopusLogging = octopusLogging;
    }

    public static OctopusConf getOctopusConf() {
        return octopusConf;
    }

    public static void setOctopusConf(OctopusConf octopusConf) {
        Holder.octopusConf = octopusConf;
    }

    public static ClassLoader getClassLoader() {
        return classLoader;
    }

    public static void setClassLoader(ClassLoader classLoader) {
        Holder.classLoader = classLoader;
    }

    public static JavaDocReader getJavaDocReader() {
        return javaDocReader;
    }

    public static void setJavaDocReader(JavaDocReader javaDocReader) {
        Holder.javaDocReader = javaDocReader;
    }

    public static MockExampleDataService getMockExampleData() {
        return mockExampleData;
    }

    public static void setMockExampleData(MockExampleDataService mockExampleData) {
        Holder.mockExampleData = mockExampleData;
    }

    public static ExpansionService getExpansionService() {
        return expansionService;
    }

    public static void setExpansionService(ExpansionService expansionService) {
        Holder.expansionService = expansionService;
    }

    public static RequestMappingInfoHandler getRequestMappingInfoHandler() {
        return requestMappingInfoHandler;
    }

    public static void setRequestMappingInfoHandler(RequestMappingInfoHandler requestMappingInfoHandler) {
        Holder.requestMappingInfoHandler = requestMappingInfoHandler;
    }

    public static ModeHandler getModeHandler() {
        return modeHandler;
    }

    public static void setModeHandler(ModeHandler modeHandler) {
        Holder.modeHandler = modeHandler;
    }

    public static ComponentsMapper getComponentsMapper() {
        return componentsMapper;
    }

    public static void setComponentsMapper(ComponentsMapper componentsMapper) {
        Holder.componentsMapper = componentsMapper;
    }
}
