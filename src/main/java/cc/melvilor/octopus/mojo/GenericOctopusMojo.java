/*
 * Runs documentation generation for one Maven module. It first decides whether the module is
 * filtered out, then loads and validates the YAML configuration. It builds a class loader and a
 * Javadoc reader over the module and the modules it references, and registers them in Holder
 * together with fixed service implementations. octopusExecute reads that shared Holder state to
 * scan controller classes and build an OpenApi3 document, which execute writes as JSON to the
 * output path and hands to the mode handler. Subclasses choose the mode handler and can widen
 * validation, and Holder is cleared after every run, so this state lasts for one execution only.
 */
package cc.melvilor.octopus.mojo;

import cc.melvilor.octopus.model.AppSupplementaryConf;
import cc.melvilor.octopus.model.OctopusConf;
import cc.melvilor.octopus.openapi.model.Components;
import cc.melvilor.octopus.openapi.model.Info;
import cc.melvilor.octopus.openapi.model.License;
import cc.melvilor.octopus.openapi.model.OpenApi3;
import cc.melvilor.octopus.openapi.model.Paths;
import cc.melvilor.octopus.service.ExpansionService;
import cc.melvilor.octopus.service.MockExampleDataService;
import cc.melvilor.octopus.service.ModeHandler;
import cc.melvilor.octopus.service.OctopusLogging;
import cc.melvilor.octopus.service.RequestMappingInfoHandler;
import cc.melvilor.octopus.service.impl.GroovyExpansionService;
import cc.melvilor.octopus.service.impl.JMockDataExampleService;
import cc.melvilor.octopus.service.impl.SpringMvcRequestMappingInfoHandler;
import cc.melvilor.octopus.utils.ComponentsMapper;
import cc.melvilor.octopus.utils.Holder;
import cc.melvilor.octopus.utils.JavaDocReader;
import cc.melvilor.octopus.utils.OctopusClassLoader;
import cc.melvilor.octopus.utils.ValidatorHolder;
import cc.melvilor.octopus.utils.json.Json;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.PropDesc;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.Type;

import jakarta.validation.ConstraintViolationException;
import jakarta.validation.groups.Default;

import java.io.BufferedReader;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.repository.ArtifactRepository;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;
import org.apache.maven.repository.RepositorySystem;
import org.yaml.snakeyaml.Yaml;

/**
 * 通用的 OctopusMojo 实现
 */
public class GenericOctopusMojo extends AbstractOctopusMojo {

    // ~~~ maven插件配置参数

    /**
     * 配置文件路径
     */
    @Parameter(name = "conf")
    private String conf;

    /**
     * 需要执行的模块标识
     */
    @Parameter(name = "includeArtifacts")
    private List<String> includeArtifacts;

    /**
     * 需要排除的模块标识
     */
    @Parameter(name = "excludeArtifacts")
    private List<String> excludeArtifacts;

    // ~~~ 执行期间内的注入的变量

    /**
     * 当前maven项目
     */
    @Parameter(defaultValue = "${project}", required = true, readonly = true)
    public MavenProject project;

    /**
     * Filtering happens before any Holder state is set. The early return still runs the finally
     * block, so Holder.clear() also runs for skipped modules.
     */
    @Override
    public void execute() throws MojoExecutionException {
        try {
            // 是否需要过滤模块
            String artifactId = project.getArtifactId();
            // The module runs unless its artifactId is listed in excludeArtifacts, or
            // includeArtifacts is set and does not list it. An unset includeArtifacts includes
            // every module.
            if (CollUtil.contains(excludeArtifacts, artifactId)
                    || (CollUtil.isNotEmpty(includeArtifacts) && !CollUtil.contains(includeArtifacts, artifactId))) {
                logInfo(() -> "模块 {} 被过滤，当前过滤条件：excludeArtifacts：{}，includeArtifacts：{}",
                        artifactId, excludeArtifacts, includeArtifacts);
                return;
            }

            // 加载配置信息
            loadConfiguration();

            // 开始扫描处理
            OpenApi3 openApi3 = octopusExecute();

            // 写入映射信息到文件
            String octopusOpenapi3JsonStr = Json.encodePrettily(openApi3);
            // The JSON string is produced once and used for both the debug log and the file, so
            // both show identical content.
            Holder.getOctopusLogging().logDebug(() -> "匹配的映射信息：\n{}", octopusOpenapi3JsonStr);
            // The output path cannot be blank here, because loadConfigFile fills in a default
            // before validation.
            File openApiFile = FileUtil.file(Holder.getOctopusConf().getOutputPath(),
                    OctopusConf.OPEN_API_FILE_NAME);
            FileUtil.writeUtf8String(octopusOpenapi3JsonStr, openApiFile);

            // 针对模式的处理器处理后续逻辑
            Holder.getModeHandler().handle(openApi3, openApiFile);
        } catch (ConstraintViolationException e) {
            // Validation failures from validateConf arrive as ConstraintViolationException and get
            // their own message. Every other exception, including IO and YAML parse errors, falls
            // through to the generic handler below.
            throw new MojoExecutionException("执行失败，配置文件参数不合法，请检查", e);
        } catch (Exception e) {
            throw new MojoExecutionException("执行失败", e);
        } finally {
            // Runs after success, after failure and after the filter return, so the next execution
            // starts from empty shared state.
            Holder.clear();
        }
    }

    /**
     * 组合配置信息
     *
     * @throws Exception 配置加载异常
     */
    public void loadConfiguration() throws Exception {
        // 初始化日志处理器
        Holder.setOctopusLogging(this);

        // 输出当前 maven 项目信息
        loggingMavenProject();

        // 加载配置文件信息
        OctopusConf octopusConf = loadConfigFile();
        // Must be stored before the later steps, because getProjectTitle, scanController and
        // octopusExecute read the configuration back from Holder rather than taking it as a
        // parameter.
        Holder.setOctopusConf(octopusConf);

        // 初始化类加载器
        ClassLoader classLoader = getClassLoader(project);
        Holder.setClassLoader(classLoader);
        // Making the project loader the thread's context loader lets code that resolves classes
        // through the context class loader see the module's compiled classes and dependencies.
        Thread.currentThread().setContextClassLoader(classLoader);

        // 初始化javaDoc读取器
        JavaDocReader javaDocReader = getJavaDocReader();
        Holder.setJavaDocReader(javaDocReader);

        // 初始化 mock 类数据示例生成器
        MockExampleDataService mockDataExample = new JMockDataExampleService();
        Holder.setMockExampleData(mockDataExample);

        // 初始化 Groovy 表达式执行器
        ExpansionService expansionService = new GroovyExpansionService();
        Holder.setExpansionService(expansionService);

        // 初始化映射信息处理器
        RequestMappingInfoHandler requestMappingInfoHandler = new SpringMvcRequestMappingInfoHandler();
        Holder.setRequestMappingInfoHandler(requestMappingInfoHandler);

        // 初始化模式处理器
        ModeHandler modeHandler = getModeHandler();
        // getModeHandler is the extension point: the base class returns a NoImplModeHandler, and
        // LocalOctopusMojo and OctopusServerMojo override it.
        Holder.setModeHandler(modeHandler);
    }

    /**
     * 根据执行模式获取处理器，由子类进行个性化处理
     */
    public ModeHandler getModeHandler() {
        return new ModeHandler.NoImplModeHandler();
    }

    /**
     * 加载配置信息
     */
    public OctopusConf loadConfigFile() throws Exception {
        File confFile;
        // A blank conf parameter falls back to octopusConf.yml in the project base directory,
        // while a non-blank value is used as the file path.
        if (StrUtil.isBlank(conf)) {
            confFile = FileUtil.file(project.getBasedir(), "octopusConf.yml");
        } else {
            confFile = FileUtil.file(conf);
        }

        OctopusConf octopusConf;

        // 配置文件不存在
        if (!FileUtil.exist(confFile)) {
            // 每次执行使用新的默认配置，其他模块填充的输出路径与扫描包不会被沿用
            octopusConf = new OctopusConf();
            logInfo(() -> "未加载到配置文件，使用默认配置信息!");
        }
        // 解析配置信息
        else {
            try (BufferedReader reader = FileUtil.getReader(confFile, CharsetUtil.CHARSET_UTF_8)) {
                Yaml yaml = new Yaml();
                // SnakeYAML maps the document onto OctopusConf, and any parse or mapping exception
                // propagates up to execute.
                octopusConf = yaml.loadAs(reader, OctopusConf.class);
            }

            logInfo(() -> "从配置文件 {} 加载到配置信息：{}", confFile.getAbsolutePath(), Json.encode(octopusConf));
        }

        // 默认输出路径使用 {当前项目路径}/target/octopus
        String outputPath = octopusConf.getOutputPath();
        if (StrUtil.isBlank(outputPath)) {
            // The default directory is created immediately with mkdir, and its absolute path is
            // normalized before it is stored, so later FileUtil.file calls receive a path that
            // already exists.
            octopusConf.setOutputPath(FileUtil.normalize(
                    FileUtil.mkdir(FileUtil.file(project.getBasedir(), "target", "octopus")).getAbsolutePath()
            ));
        }

        // 默认扫描包路径使用项目源代码目录下的包路径
        List<String> scanPackages = octopusConf.getScanPackages();
        if (CollUtil.isEmpty(scanPackages)) {
            // Packages are derived by walking the source tree from its root; packages decides how
            // deep the walk goes.
            octopusConf.setScanPackages(packages(project.getBuild().getSourceDirectory(), null));
        }

        logInfo(() -> "完整的配置信息：{}", Json.encode(octopusConf));
        // Validation runs after both defaults are filled, so when the file omits outputPath or
        // scanPackages, the defaults are what get checked.
        validateConf(octopusConf);
        return octopusConf;
    }

    /**
     * 验证配置信息是否合法
     *
     * @param octopusConf octopus 配置信息
     */
    public void validateConf(OctopusConf octopusConf) {
        ValidatorHolder.validateAndThrow(octopusConf, Default.class);
    }

    /**
     * 获取，javaDoc注释读取器
     */
    public JavaDocReader getJavaDocReader() {
        // A set is used because several referenced modules can share a source directory, and
        // duplicates are collapsed before the reader is built.
        Set<String> sourceClasspathSet = new HashSet<>();

        // 获取当前项目的java源代码目录
        sourceClasspathSet.add(project.getBuild().getSourceDirectory());

        Map<String, MavenProject> projectReferences = project.getProjectReferences();

        // 获取可能引用的其他模块的java源代码目录
        while (MapUtil.isNotEmpty(projectReferences)) {
            Map<String, MavenProject> childProjectReferences = new HashMap<>();
            for (MavenProject referenceProject : projectReferences.values()) {
                sourceClasspathSet.add(referenceProject.getBuild().getSourceDirectory());
                childProjectReferences.putAll(referenceProject.getProjectReferences());
            }
            projectReferences = childProjectReferences;
        }

        return new JavaDocReader(new ArrayList<>(sourceClasspathSet));
    }

    /**
     * 项目名称
     */
    public String getProjectTitle() {
        OctopusConf octopusConf = Holder.getOctopusConf();
        // The alias from the configuration takes priority, and a blank alias falls back to the
        // Maven project name.
        return StrUtil.blankToDefault(octopusConf.getAlias(), project.getName());
    }

    /**
     * 开始执行
     */
    public OpenApi3 octopusExecute() throws Exception {
        RequestMappingInfoHandler requestMappingInfoHandler = Holder.getRequestMappingInfoHandler();
        AppSupplementaryConf appSupplementary = Holder.getOctopusConf().getAppSupplementary();

        // 组装组件结构
        Components components = new Components();
        // The mapper is registered before any controller is parsed, and it wraps the same
        // Components object that is attached to the document below.
        Holder.setComponentsMapper(new ComponentsMapper(components));

        OpenApi3 openApi3 = new OpenApi3();
        openApi3.setServers(appSupplementary.getServers());
        openApi3.setComponents(components);
        Info info = new Info();
        info.setTitle(getProjectTitle());
        info.setDescription(project.getDescription());
        info.setVersion(project.getVersion());
        // Only the first license declared in the POM is used, and with no licenses the info
        // carries a null license.
        info.setLicense(
                project.getLicenses()
                        .stream()
                        .findFirst()
                        .map(l -> {
                            License license = new License();
                            license.setName(l.getName());
                            license.setUrl(l.getUrl());
                            return license;
                        })
                        .orElse(null)
        );
        openApi3.setInfo(info);

        // 扫描源代码中的 Controller 类对应的 javaDoc 文档
        List<ClassDoc> controllerClassDoc = scanController();
        // Paths is set only when at least one controller class was found; otherwise the document
        // keeps whatever paths value OpenApi3 starts with.
        if (CollUtil.isNotEmpty(controllerClassDoc)) {

            Paths paths = new Paths();

            for (ClassDoc classDoc : controllerClassDoc) {
                // Each method is tested on its own, so a controller class may contribute only some
                // of its methods, and every result accumulates into the single Paths object.
                for (MethodDoc methodDoc : classDoc.methods()) {
                    // 判断是否为受支持的 控制器方法
                    boolean isControllerMethod = requestMappingInfoHandler.isControllerMethod(classDoc, methodDoc);

                    if (isControllerMethod) {
                        // 解析方法文档
                        requestMappingInfoHandler.parsePathsInfo(classDoc, methodDoc, paths);
                    }
                }
            }

            openApi3.setPaths(paths);
        }

        return openApi3;
    }

    /**
     * 扫描所有Controller类
     */
    public List<ClassDoc> scanController() {
        OctopusConf octopusConf = Holder.getOctopusConf();
        List<String> scanPackages = octopusConf.getScanPackages();
        List<String> excludePackages = octopusConf.getExcludePackages();
        JavaDocReader javaDocReader = Holder.getJavaDocReader();

        // Exclusions are applied by the reader during the scan, which logs through
        // NotOutputLogging rather than through this mojo.
        ClassDoc[] classDocs = javaDocReader.scanJavaDocs(scanPackages, excludePackages, new OctopusLogging.NotOutputLogging());

        RequestMappingInfoHandler requestMappingInfoHandler = Holder.getRequestMappingInfoHandler();

        // Only classes that the request-mapping handler recognises as controllers are kept, in the
        // order the reader returned them.
        List<ClassDoc> controllerClassDocs = Arrays.stream(classDocs)
                .filter(requestMappingInfoHandler::isControllerClass)
                .collect(Collectors.toList());

        logInfo(() -> "扫描到 {} 个控制器类：{}",
                controllerClassDocs.size(),
                CollUtil.isEmpty(controllerClassDocs) ? "[]" :
                        controllerClassDocs.stream().map(Type::qualifiedTypeName).collect(Collectors.joining(", ", "[", "]")));

        return controllerClassDocs;
    }

    /**
     * 获取当前所有模块合并的类加载器信息
     *
     * @param project 当前maven项目
     * @return 返回合并的类加载器信息
     */
    public ClassLoader getClassLoader(MavenProject project) throws MojoExecutionException {
        try {
            logDebug(() -> "初始化自定义类加载器...");
            List<ArtifactRepository> remoteArtifactRepositories = project.getRemoteArtifactRepositories();

            List<File> jarFiles = new ArrayList<>();
            Set<Artifact> dependencyArtifacts = project.getDependencyArtifacts();
            logInfo(() -> "dependencyArtifacts: {}", dependencyArtifacts);
            for (Artifact artifact : project.getArtifacts()) {

                File artifactFile = null;
                Artifact completeArtifact = artifact;

                // For each resolved artifact, the first repository in the list decides the file
                // location. find is called on it, and if the artifact has a file, that file's path
                // is joined onto the repository's base directory. If the artifact has no file,
                // every repository is visited and artifactFile stays null. The result of find is
                // used only in the log messages below.
                for (ArtifactRepository artifactRepository : remoteArtifactRepositories) {
                    completeArtifact = artifactRepository.find(artifact);

                    if (Objects.isNull(artifact.getFile())) {
                        continue;
                    }

                    String basedir = artifactRepository.getBasedir();
                    // A blank or root base directory is replaced by Maven's default user local
                    // repository.
                    if (StrUtil.isEmpty(basedir) || "/".equals(basedir)) {
                        basedir = RepositorySystem.defaultUserLocalRepository.getAbsolutePath();
                    }
                    artifactFile = FileUtil.file(basedir, artifact.getFile().getPath());
                    break;
                }


                final File resolvedArtifactFile = artifactFile;
                final Artifact resolvedArtifact = completeArtifact;
                // Artifacts with no computed file, or whose file is missing on disk, are logged
                // and left off the class loader instead of failing the build.
                if (Objects.isNull(artifactFile) || !artifactFile.exists()) {
                    logInfo(() -> "依赖jar文件不存在，跳过的依赖信息 {}:{}:{}，不存在的依赖存储路径：{}",
                            resolvedArtifact.getGroupId(),
                            resolvedArtifact.getArtifactId(),
                            resolvedArtifact.getVersion(),
                            resolvedArtifactFile
                    );
                    continue;
                }

                logDebug(() -> "添加依赖到类加载器中 {}:{}:{}，依赖存储路径：{}",
                        resolvedArtifact.getGroupId(),
                        resolvedArtifact.getArtifactId(),
                        resolvedArtifact.getVersion(),
                        resolvedArtifactFile.getAbsolutePath());

                jarFiles.add(new File(artifactFile.getAbsolutePath()));
            }

            // 编译项目路径类文件
            Set<String> classpathElements = new HashSet<>(project.getCompileClasspathElements());

            // 递归编译路径类文件
            Map<String, MavenProject> projectReferences = project.getProjectReferences();
            // This is the same level-by-level walk as in getJavaDocReader, here collecting the
            // compile classpath of every referenced module, with the set removing repeated
            // entries.
            while (MapUtil.isNotEmpty(projectReferences)) {
                Map<String, MavenProject> childProjectReferences = new HashMap<>();
                for (MavenProject referenceProject : projectReferences.values()) {
                    classpathElements.addAll(referenceProject.getCompileClasspathElements());
                    childProjectReferences.putAll(referenceProject.getProjectReferences());
                }
                projectReferences = childProjectReferences;
            }

            // Jar entries are dropped because dependency jars come from the artifact loop above,
            // which leaves only the class output directories.
            List<String> compilePaths = classpathElements.stream().filter(c -> !c.endsWith(".jar")).collect(Collectors.toList());
            logDebug(() -> "添加编译路径到类加载器中：{}", compilePaths);

            // The plugin's own class loader is the parent, so plugin classes stay visible. Compile
            // directories are added before the jars.
            OctopusClassLoader classLoader = new OctopusClassLoader(getClass().getClassLoader());
            compilePaths.forEach(classLoader::addClasspath);
            jarFiles.forEach((jar) -> classLoader.addClasspath(jar.getAbsolutePath()));

            return classLoader;
        } catch (Exception e) {
            throw new MojoExecutionException("加载自定义类加载器异常", e);
        }
    }

    /**
     * 输出 MavenProject 信息
     */
    protected void loggingMavenProject() {
        // The whole dump is built inside the supplier passed to logDebug. It calls every getter
        // that hutool finds on MavenProject against the current project and writes one
        // "name：value" line per getter, printing null values as "null".
        logDebug(() -> {
            StringBuilder builder = new StringBuilder();
            builder.append("\n执行 MavenProject 信息: ");
            for (PropDesc propDesc : BeanUtil.getBeanDesc(MavenProject.class).getProps()) {
                Method method = propDesc.getGetter();
                if (Objects.isNull(method)) {
                    continue;
                }

                Object value = ReflectUtil.invoke(project, method);
                builder.append(method.getName())
                        .append("：")
                        .append(Objects.isNull(value) ? "null" : value)
                        .append('\n');
            }
            return builder.toString();
        });
    }

    /**
     * 获取某个路径下全部有效的包路径
     *
     * @param sourceDirectory 源代码路径
     * @param packages        父包路径
     * @return 下面包路径列表
     */
    @SuppressWarnings("ConstantConditions")
    public List<String> packages(String sourceDirectory, String packages) {
        // A blank packages value means the source root itself; otherwise the dotted name becomes a
        // subdirectory, so com.acme maps to com/acme.
        File file = StrUtil.isBlank(packages) ? FileUtil.file(sourceDirectory) : FileUtil.file(sourceDirectory, StrUtil.replace(packages, ".", "/"));
        String[] list = file.list();
        // Recursion goes deeper only while a directory has entries and every entry is a directory.
        // For example, src/main/java holds only com/acme, and acme holds the directories api and
        // web, each containing .java files. The result is com.acme.api and com.acme.web.
        if (ArrayUtil.isNotEmpty(list)) {
            boolean allMatch = Arrays.stream(list).allMatch(s -> FileUtil.isDirectory(FileUtil.file(file, s)));
            if (allMatch) {
                return Arrays.stream(list)
                        .map(s -> packages(sourceDirectory, StrUtil.isBlank(packages) ? s : packages + "." + s))
                        .flatMap(Collection::stream).collect(Collectors.toList());
            }
        }

        // This line is reached for an empty directory, a missing path, or a directory holding any
        // file. At the source root itself it returns a list containing null.
        return Collections.singletonList(packages);
    }

}
