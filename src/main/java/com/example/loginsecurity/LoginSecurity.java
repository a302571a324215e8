/*
 * Starts a Bukkit plugin that loads config.yml and messages.yml, builds an account repository and
 * password hasher, and then builds the authentication manager, two listeners and four command
 * executors by reflection. Each constructor's parameters are filled by type from a pool of ready
 * objects. reload() reads both files into volatile fields, copies message entries back into the
 * in-memory config under "messages.", and asks the manager to reload. Getters expose those fields
 * under several alias names. On startup failure or disable, closeResources() cancels tasks,
 * unregisters and closes listeners, then closes the manager and the repository.
 */
package com.example.loginsecurity;

import com.example.loginsecurity.data.AccountRepository;
import com.example.loginsecurity.security.PasswordHasher;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import me.weezard12.endCrystalWM.EndCrystalWM;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.Configuration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The volatile fields below are written by onEnable and by the synchronized reload(); volatile
 * lets readers on other threads see the latest loaded values.
 */
public final class LoginSecurity extends JavaPlugin {
    /**
     * The manager is named only as a string and loaded reflectively; validateRequiredDependencies
     * checks that it resolves before anything is built.
     */
    private static final String AUTHENTICATION_MANAGER_CLASS =
            "com.example.loginsecurity.auth.AuthenticationManager";
    /**
     * Used when no timeout key is present, or when the first present key holds zero or less.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 60;
    private static final boolean DEFAULT_SESSION_PERSISTENCE = false;
    /**
     * Kept in raw '&' form; color() translates it when it is assigned to prefix and when
     * readPrefix falls back to it.
     */
    private static final String DEFAULT_PREFIX = "&8[&bLoginSecurity&8] &r";

    private AccountRepository accountRepository;
    private PasswordHasher passwordHasher;
    /**
     * Held as Object because the concrete types are reached only through reflection;
     * closeResources nulls these so a second close skips them.
     */
    private Object authenticationManager;
    private Object authenticationListener;
    private Object protectionListener;

    /**
     * Each reload replaces this with a new object rather than mutating it, so a reader always sees
     * one complete snapshot.
     */
    private volatile YamlConfiguration messagesConfiguration = new YamlConfiguration();
    /**
     * Starts empty so getCommandMessages and exposeMessagesThroughConfiguration have something to
     * work with before the first reload.
     */
    private volatile Map<String, String> commandMessages = Collections.emptyMap();
    private volatile String prefix = color(DEFAULT_PREFIX);
    private volatile int timeoutSeconds = DEFAULT_TIMEOUT_SECONDS;
    private volatile boolean sessionPersistence = DEFAULT_SESSION_PERSISTENCE;

    @Override
    public void onEnable() {
        // Each setup call has its own catch on Throwable, so a failure in either one, even an
        // Error, is swallowed and startup continues.
        try {
            EndCrystalWM.configureWatermarkLanguage("en");
        } catch (Throwable ignored) {
            // Watermark failures are ignored.
        }

        try {
            EndCrystalWM.installFor(this);
        } catch (Throwable ignored) {
            // Watermark failures are ignored.
        }

        // Order matters: the data folder must exist before the default config and the repository
        // write into it, and reload() must run before managerConstructorArguments() so that
        // timeout, prefix and messages are already loaded.
        try {
            ensureDataFolder();
            validateRequiredDependencies();
            validateCommandDeclarations();

            saveDefaultConfig();
            reload();

            accountRepository = new AccountRepository(getDataFolder().toPath());
            passwordHasher = new PasswordHasher();

            // instantiateClass tries constructors longest first and uses the first one whose every
            // parameter can be filled from this pool.
            authenticationManager = instantiateClass(
                    AUTHENTICATION_MANAGER_CLASS,
                    managerConstructorArguments());
            if (authenticationManager == null) {
                throw new IllegalStateException("AuthenticationManager could not be constructed.");
            }

            // Listeners get only the plugin and the manager as candidates, so a usable constructor
            // may take only those types or their supertypes.
            authenticationListener = instantiateClass(
                    "com.example.loginsecurity.listener.AuthenticationListener",
                    this,
                    authenticationManager);
            protectionListener = instantiateClass(
                    "com.example.loginsecurity.listener.ProtectionListener",
                    this,
                    authenticationManager);

            registerCommand("register", "com.example.loginsecurity.command.RegisterCommand", authenticationManager);
            registerCommand("login", "com.example.loginsecurity.command.LoginCommand", authenticationManager);
            registerCommand("changepassword", "com.example.loginsecurity.command.ChangePasswordCommand", authenticationManager);
            registerCommand("loginsecurity", "com.example.loginsecurity.command.LoginSecurityCommand", authenticationManager);

            // Listeners are registered only after all four command executors have been built and
            // attached.
            registerListener(authenticationListener);
            registerListener(protectionListener);
        } catch (Exception | LinkageError failure) {
            getLogger().log(Level.SEVERE, "LoginSecurity could not be enabled.", failure);
            // closeResources nulls each field it releases, so if onDisable runs it again, the
            // second pass skips those steps.
            closeResources();
            disableAfterStartupFailure();
        }
    }

    @Override
    public void onDisable() {
        closeResources();
    }

    /**
     * Synchronized so two reloads cannot interleave their field writes. A RuntimeException is
     * logged rather than thrown, so any field not yet reassigned keeps its previous value.
     */
    public synchronized void reload() {
        try {
            reloadConfig();

            File messagesFile = getMessagesFile();
            // The bundled messages.yml is copied out only when the data folder has none and the
            // jar holds one; the false flag never overwrites an edited file.
            if (!messagesFile.exists() && getClass().getResource("/messages.yml") != null) {
                saveResource("messages.yml", false);
            }

            // When the file is missing this yields an empty configuration, so message lookups fall
            // through to config.yml.
            YamlConfiguration loadedMessages = YamlConfiguration.loadConfiguration(messagesFile);
            this.messagesConfiguration = loadedMessages;
            this.commandMessages = Collections.unmodifiableMap(loadCommandMessages(loadedMessages));
            this.prefix = color(readPrefix(loadedMessages));
            this.timeoutSeconds = readTimeoutSeconds();
            this.sessionPersistence = readSessionPersistence();

            // This must follow the assignments above, because it reads the messagesConfiguration
            // and commandMessages fields. reloadConfig() at the top has already dropped earlier
            // copies, so they are rebuilt fresh.
            exposeMessagesThroughConfiguration();

            // During onEnable the manager is still null at this point, so its reload runs only on
            // later reloads. A manager with no reload method is skipped, because the lookup
            // returns false.
            if (authenticationManager != null) {
                try {
                    invokeNoArgumentMethod(authenticationManager, "reload");
                } catch (Exception failure) {
                    getLogger().log(Level.WARNING, "The authentication manager could not reload its settings.", failure);
                }
            }
        } catch (RuntimeException failure) {
            getLogger().log(Level.SEVERE, "LoginSecurity could not reload its configuration.", failure);
        }
    }

    /**
     * Alias of reload() for callers that use this name; reloadConfiguration below is the same.
     */
    public void reloadPlugin() {
        reload();
    }

    public void reloadConfiguration() {
        reload();
    }

    /**
     * The three accessors below all return the same snapshot from the last reload.
     */
    public YamlConfiguration getMessages() {
        return messagesConfiguration;
    }

    public YamlConfiguration getMessagesConfig() {
        return messagesConfiguration;
    }

    public YamlConfiguration getMessagesConfiguration() {
        return messagesConfiguration;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getMessage(String path) {
        if (path == null || path.isBlank()) {
            return null;
        }

        // Example: "messages.login.success" becomes "login.success", so both spellings find the
        // same entry.
        String normalizedPath = path.startsWith("messages.")
                ? path.substring("messages.".length())
                : path;

        // Candidates are tried in order and the first non-null string wins; messages.yml is
        // searched fully before config.yml.
        String message = firstString(
                messagesConfiguration,
                path,
                normalizedPath,
                "messages." + normalizedPath,
                "command-messages." + normalizedPath,
                "commands." + normalizedPath);
        // The config.yml search also sees the "messages." copies that
        // exposeMessagesThroughConfiguration placed there.
        if (message == null) {
            message = firstString(
                    getConfig(),
                    path,
                    normalizedPath,
                    "messages." + normalizedPath,
                    "command-messages." + normalizedPath,
                    "commands." + normalizedPath);
        }

        if (message == null) {
            return null;
        }

        // Color codes are translated before the prefix is substituted; the prefix is already
        // colored, so it is not translated twice.
        return color(message)
                .replace("%prefix%", prefix)
                .replace("{prefix}", prefix);
    }

    /**
     * The fallback is returned as given, without color translation or prefix substitution.
     */
    public String getMessage(String path, String fallback) {
        String message = getMessage(path);
        return message == null ? fallback : message;
    }

    public String message(String path) {
        return getMessage(path);
    }

    /**
     * Unmodifiable map from the last reload, with keys stripped of their "messages." or
     * "command-messages." root.
     */
    public Map<String, String> getCommandMessages() {
        return commandMessages;
    }

    /**
     * getSessionTimeoutSeconds below returns the same value.
     */
    public int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public int getSessionTimeoutSeconds() {
        return timeoutSeconds;
    }

    /**
     * The two methods below are aliases returning the same flag.
     */
    public boolean isSessionPersistenceEnabled() {
        return sessionPersistence;
    }

    public boolean isSessionPersistence() {
        return sessionPersistence;
    }

    public boolean isPersistentSessions() {
        return sessionPersistence;
    }

    private void ensureDataFolder() {
        File dataFolder = getDataFolder();
        // mkdirs can return false when the folder appears at the same moment, so isDirectory is
        // checked before failing.
        if (!dataFolder.exists() && !dataFolder.mkdirs() && !dataFolder.isDirectory()) {
            throw new IllegalStateException("The plugin data directory could not be created: " + dataFolder);
        }
    }

    /**
     * Passing false for initialization only checks that each class can be found, without running
     * static initializers. A missing one throws ClassNotFoundException, which onEnable catches.
     */
    private void validateRequiredDependencies() throws ClassNotFoundException {
        ClassLoader classLoader = getClass().getClassLoader();
        Class.forName("com.zaxxer.hikari.HikariDataSource", false, classLoader);
        Class.forName("org.sqlite.JDBC", false, classLoader);
        Class.forName(AUTHENTICATION_MANAGER_CLASS, false, classLoader);
    }

    /**
     * All four commands are checked before anything is constructed, so a missing plugin.yml entry
     * fails before any resource is opened.
     */
    private void validateCommandDeclarations() {
        String[] commandNames = {"register", "login", "changepassword", "loginsecurity"};
        for (String commandName : commandNames) {
            if (getCommand(commandName) == null) {
                throw new IllegalStateException("The required command is not declared in plugin.yml: " + commandName);
            }
        }
    }

    private void registerCommand(String commandName, String executorClassName, Object manager) throws Exception {
        PluginCommand command = getCommand(commandName);
        if (command == null) {
            throw new IllegalStateException("The required command is not declared in plugin.yml: " + commandName);
        }

        Object executor = instantiateClass(executorClassName, this, manager);
        if (executor instanceof CommandExecutor commandExecutor) {
            command.setExecutor(commandExecutor);
            return;
        }

        throw new IllegalStateException(executorClassName + " does not implement CommandExecutor.");
    }

    private void registerListener(Object listenerObject) {
        if (listenerObject instanceof Listener listener) {
            getServer().getPluginManager().registerEvents(listener, this);
            return;
        }
        throw new IllegalStateException(listenerObject.getClass().getName() + " does not implement Listener.");
    }

    /**
     * Order matters where types overlap, because resolveArguments takes the first candidate that
     * fits. An int parameter gets the Integer timeout, a long gets the Long copy, a Map gets
     * commandMessages, and a File gets the data folder, never the messages file, since the folder
     * comes first. Values are captured when this runs.
     */
    private Object[] managerConstructorArguments() {
        return new Object[] {
                this,
                accountRepository,
                passwordHasher,
                timeoutSeconds,
                (long) timeoutSeconds,
                sessionPersistence,
                prefix,
                getConfig(),
                messagesConfiguration,
                commandMessages,
                getDataFolder().toPath(),
                getDataFolder(),
                getMessagesFile(),
                Duration.ofSeconds(timeoutSeconds)
        };
    }

    /**
     * Passing true initializes the class, so its static initializers run before any constructor is
     * tried.
     */
    private Object instantiateClass(String className, Object... arguments) throws Exception {
        ClassLoader classLoader = getClass().getClassLoader();
        Class<?> type = Class.forName(className, true, classLoader);
        return instantiateClass(type, arguments);
    }

    private Object instantiateClass(Class<?> type, Object... arguments) throws Exception {
        Constructor<?>[] constructors = type.getDeclaredConstructors();
        // Among constructors with equal parameter counts, the order is whatever
        // getDeclaredConstructors returns, which is not specified.
        Arrays.sort(constructors, Comparator.<Constructor<?>>comparingInt(Constructor::getParameterCount).reversed());

        List<Object> candidates = Arrays.asList(arguments);

        for (Constructor<?> constructor : constructors) {
            Object[] resolvedArguments = resolveArguments(constructor.getParameterTypes(), candidates);
            // Null means at least one parameter had no matching candidate, so the next, shorter
            // constructor is tried.
            if (resolvedArguments == null) {
                continue;
            }

            try {
                // setAccessible allows private and package-private constructors to be used.
                constructor.setAccessible(true);
                return constructor.newInstance(resolvedArguments);
            } catch (InvocationTargetException failure) {
                // The constructor's own exception is rethrown unwrapped, so onEnable logs the real
                // cause instead of the reflection wrapper.
                Throwable cause = failure.getTargetException();
                if (cause instanceof Error error) {
                    throw error;
                }
                if (cause instanceof Exception exception) {
                    throw exception;
                }
                throw failure;
            }
        }

        throw new IllegalStateException("No compatible constructor was found for " + type.getName());
    }

    /**
     * Each parameter independently takes the first non-null candidate that is an instance of its
     * type, so one candidate can fill several parameters. Example: a constructor taking
     * (LoginSecurity, int) resolves to [this, Integer timeout]. A zero-parameter constructor
     * always resolves to an empty array.
     */
    private static Object[] resolveArguments(Class<?>[] parameterTypes, List<Object> candidates) {
        Object[] resolvedArguments = new Object[parameterTypes.length];

        for (int index = 0; index < parameterTypes.length; index++) {
            // Primitives are boxed first, because isInstance on a primitive class is false for
            // every object.
            Class<?> parameterType = wrapPrimitive(parameterTypes[index]);
            Object matchingCandidate = null;

            for (Object candidate : candidates) {
                if (candidate == null) {
                    continue;
                }
                if (parameterType.isInstance(candidate)) {
                    matchingCandidate = candidate;
                    break;
                }
            }

            if (matchingCandidate == null) {
                return null;
            }

            resolvedArguments[index] = matchingCandidate;
        }

        return resolvedArguments;
    }

    /**
     * void.class and reference types come back unchanged.
     */
    private static Class<?> wrapPrimitive(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        return type;
    }

    /**
     * The first key present decides; a non-positive value does not fall through to later aliases
     * but yields the default. Example: timeout: 0 together with session.timeout: 90 gives 60 and a
     * warning. A value that getInt cannot read as a number comes back as 0 and also gives the
     * default.
     */
    private int readTimeoutSeconds() {
        String[] keys = {
                "timeout-seconds",
                "timeout",
                "authentication.timeout-seconds",
                "authentication.timeout",
                "security.timeout-seconds",
                "security.timeout",
                "session.timeout-seconds",
                "session.timeout",
                "settings.timeout-seconds",
                "settings.timeout"
        };

        for (String key : keys) {
            if (getConfig().contains(key)) {
                int configuredTimeout = getConfig().getInt(key);
                if (configuredTimeout > 0) {
                    return configuredTimeout;
                }
                getLogger().warning("The configured authentication timeout must be greater than zero. Using "
                        + DEFAULT_TIMEOUT_SECONDS + " seconds.");
                return DEFAULT_TIMEOUT_SECONDS;
            }
        }

        return DEFAULT_TIMEOUT_SECONDS;
    }

    private boolean readSessionPersistence() {
        String[] keys = {
                "session-persistence",
                "session-persistence.enabled",
                "persistent-sessions",
                "session.persistent",
                "session.persistent-sessions",
                "authentication.session-persistence",
                "authentication.session-persistence.enabled",
                "authentication.persistent-sessions",
                "security.session-persistence",
                "security.persistent-sessions",
                "settings.session-persistence",
                "settings.persistent-sessions"
        };

        // The first key present wins, and later aliases are ignored. A section holds the flag under
        // a longer key, such as "session-persistence.enabled", so it is passed over.
        for (String key : keys) {
            if (getConfig().contains(key) && !getConfig().isConfigurationSection(key)) {
                // getBoolean yields false for any value that is not a boolean, so a quoted "true"
                // reads as false.
                return getConfig().getBoolean(key);
            }
        }

        return DEFAULT_SESSION_PERSISTENCE;
    }

    /**
     * messages.yml wins over config.yml. Because reloadConfig() ran first, the config.yml check
     * sees only what that file itself holds, not the copies set on earlier reloads.
     */
    private String readPrefix(YamlConfiguration messages) {
        String configuredPrefix = firstString(messages,
                "prefix",
                "message-prefix",
                "settings.prefix",
                "messages.prefix");
        if (configuredPrefix != null) {
            return configuredPrefix;
        }

        configuredPrefix = firstString(getConfig(),
                "prefix",
                "message-prefix",
                "messages.prefix");
        return configuredPrefix == null ? DEFAULT_PREFIX : configuredPrefix;
    }

    /**
     * Later sources overwrite earlier ones on the same key. Example: config.yml
     * messages.login.success "A" and messages.yml login.success "B" leaves "B". The LinkedHashMap
     * keeps each key at its first insertion position while its value is replaced.
     */
    private Map<String, String> loadCommandMessages(YamlConfiguration messages) {
        Map<String, String> loadedMessages = new LinkedHashMap<>();
        addStringValues(getConfig(), "messages", loadedMessages);
        addStringValues(getConfig(), "command-messages", loadedMessages);
        addStringValues(messages, "", loadedMessages);

        loadedMessages.remove("prefix");
        loadedMessages.remove("message-prefix");
        loadedMessages.remove("settings.prefix");
        return loadedMessages;
    }

    /**
     * getKeys(true) walks every nested path. With an empty root nothing is filtered or stripped. A
     * plain value stored at the root key itself is kept under the root's own name.
     */
    private static void addStringValues(Configuration configuration, String root, Map<String, String> target) {
        for (String key : configuration.getKeys(true)) {
            if (!root.isEmpty() && !key.equals(root) && !key.startsWith(root + ".")) {
                continue;
            }

            if (configuration.isConfigurationSection(key)) {
                continue;
            }

            // getString returns a string form for scalar values such as numbers, so those are kept
            // as text too.
            String value = configuration.getString(key);
            if (value == null) {
                continue;
            }

            String normalizedKey = key;
            // Example: root "command-messages" and key "command-messages.login.fail" give
            // "login.fail".
            if (!root.isEmpty() && key.startsWith(root + ".")) {
                normalizedKey = key.substring(root.length() + 1);
            }

            target.put(normalizedKey, value);
        }
    }

    /**
     * Mirrors messages into the in-memory config under "messages." so code that reads only
     * getConfig() finds them. set() changes memory only, and nothing here saves the file.
     */
    private void exposeMessagesThroughConfiguration() {
        String rawPrefix = firstString(messagesConfiguration,
                "prefix",
                "message-prefix",
                "settings.prefix",
                "messages.prefix");
        // The raw, uncolored prefix is copied, so readers of the config apply their own color
        // translation.
        if (rawPrefix != null) {
            getConfig().set("messages.prefix", rawPrefix);
        }

        for (Map.Entry<String, String> entry : commandMessages.entrySet()) {
            getConfig().set("messages." + entry.getKey(), entry.getValue());
        }
    }

    private File getMessagesFile() {
        return new File(getDataFolder(), "messages.yml");
    }

    /**
     * Returns the first path whose value is not null, or null when none match.
     */
    private static String firstString(Configuration configuration, String... paths) {
        for (String path : paths) {
            String value = configuration.getString(path);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Each '&' followed by a valid color or format code becomes the section-sign form; any other
     * '&' is left as it is.
     */
    private static String color(String value) {
        return ChatColor.translateAlternateColorCodes('&', value);
    }

    /**
     * Tasks are cancelled first so no scheduled work runs against closing components. Listeners
     * are unregistered before close so no event reaches a closed listener. The repository is
     * closed last, after the manager that was built with it. Every step catches Throwable so one
     * failure does not skip the rest.
     */
    private void closeResources() {
        try {
            if (getServer() != null) {
                getServer().getScheduler().cancelTasks(this);
            }
        } catch (Throwable failure) {
            getLogger().log(Level.WARNING, "Scheduled LoginSecurity tasks could not be cancelled.", failure);
        }

        // Each field is copied to a local and nulled before it is released, so a repeated call
        // finds nothing left to close.
        Object listener = authenticationListener;
        authenticationListener = null;
        Object protection = protectionListener;
        protectionListener = null;

        if (listener instanceof Listener registeredListener) {
            try {
                HandlerList.unregisterAll(registeredListener);
            } catch (Throwable failure) {
                getLogger().log(Level.WARNING, "The authentication listener could not be unregistered.", failure);
            }
        }

        if (protection instanceof Listener registeredProtectionListener) {
            try {
                HandlerList.unregisterAll(registeredProtectionListener);
            } catch (Throwable failure) {
                getLogger().log(Level.WARNING, "The protection listener could not be unregistered.", failure);
            }
        }

        // close is looked up reflectively and skipped if the listener has none.
        if (listener != null) {
            try {
                invokeNoArgumentMethod(listener, "close");
            } catch (Throwable failure) {
                getLogger().log(Level.WARNING, "Authentication listener resources could not be closed.", failure);
            }
        }

        Object manager = authenticationManager;
        authenticationManager = null;
        if (manager != null) {
            try {
                closeAuthenticationManager(manager);
            } catch (Throwable failure) {
                getLogger().log(Level.WARNING, "Authentication manager resources could not be closed.", failure);
            }
        }

        AccountRepository repository = accountRepository;
        accountRepository = null;
        if (repository != null) {
            try {
                repository.close();
            } catch (Throwable failure) {
                getLogger().log(Level.WARNING, "The account repository could not be closed.", failure);
            }
        }

        passwordHasher = null;
    }

    /**
     * Only the first mechanism found runs: AutoCloseable, then close, then shutdown, then the
     * first of the three clearing methods that exists.
     */
    private void closeAuthenticationManager(Object manager) throws Exception {
        if (manager instanceof AutoCloseable closeable) {
            closeable.close();
            return;
        }

        if (invokeNoArgumentMethod(manager, "close")) {
            return;
        }
        if (invokeNoArgumentMethod(manager, "shutdown")) {
            return;
        }
        invokeNoArgumentMethod(manager, "clearSessions", "clearAllSessions", "cleanup");
    }

    /**
     * Returns false when none of the names exists. An exception thrown by the invoked method
     * propagates wrapped in InvocationTargetException.
     */
    private static boolean invokeNoArgumentMethod(Object target, String... methodNames) throws Exception {
        for (String methodName : methodNames) {
            Method method = findNoArgumentMethod(target.getClass(), methodName);
            if (method != null) {
                method.setAccessible(true);
                method.invoke(target);
                return true;
            }
        }
        return false;
    }

    /**
     * getMethod finds public methods, including inherited ones. The loop then finds declared
     * methods of any visibility, walking up the superclass chain.
     */
    private static Method findNoArgumentMethod(Class<?> type, String name) {
        try {
            return type.getMethod(name);
        } catch (NoSuchMethodException ignored) {
            // The public-method lookup above covers inherited public methods. The declared-method
            // search below also accepts non-public implementations.
        }

        Class<?> current = type;
        while (current != null) {
            try {
                return current.getDeclaredMethod(name);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Called from inside onEnable's catch so the server marks the plugin disabled after a failed
     * start.
     */
    private void disableAfterStartupFailure() {
        try {
            getServer().getPluginManager().disablePlugin(this);
        } catch (Throwable failure) {
            getLogger().log(Level.SEVERE, "LoginSecurity failed to disable cleanly after startup failure.", failure);
        }
    }
}
