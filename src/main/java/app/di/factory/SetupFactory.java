/*
 * Makes a new app.service.PacketDispatcher on each get(); the app.packet.handler class of the same
 * simple name is built by ChatSessionFactory.
 */
package app.di.factory;

import app.service.PacketDispatcher;

import k.a0.a0;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class SetupFactory implements javax.inject.Provider {
    public final AppModule module;

    public SetupFactory(AppModule module) {
        this.module = module;
    }

    @Override
    public Object get() {
        PacketDispatcher setupState = new PacketDispatcher();
        a0.K(setupState, "Cannot return null from a non-@Nullable @Provides method");
        return setupState;
    }
}
