/*
 * Holds one process-wide component in a static field that Companion's setComponent writes and
 * getComponent reads, null until set. Companion is itself a Builder: module records the AppModule,
 * build wraps it in a new Injector, and create hands out a fresh Builder with no module.
 */
package injection;

import fonts.AppModule;

/**
 * The app's component, built by the Application from its module and kept for the whole process.
 */
public final class Injector {
    public static final Builder Companion = new Builder();
    private static Injector component;
    private final AppModule module;

    private Injector(AppModule module) {
        this.module = module;
    }

    public static final class Builder {
        private AppModule module;

        public Builder create() {
            return new Builder();
        }

        public Builder module(AppModule module) {
            this.module = module;
            return this;
        }

        public Injector build() {
            return new Injector(module);
        }

        public void setComponent(Injector injector) {
            component = injector;
        }

        public Injector getComponent() {
            return component;
        }
    }
}
