package app.di;

/**
 * Builder of the hand-wired application component. AppComponentImpl takes it beside its module;
 * QTConnectApp builds the component from the module alone and passes none.
 */
public final class AppComponentBuilder {
}
