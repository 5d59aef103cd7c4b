/*
 * Process-wide hub that gives every caller the same twelve Observable channels. Senders publish on
 * a channel field, and observers register with addObserver on that same field.
 */
package fr.cynenex.codex.events;

/**
 * EventHub utilise pour la gestion de differents evenements sur l'application
 */
public class EventHub {

    private static EventHub instance;

    /**
     * Each channel is a separate Observable, so an observer registered on one never receives
     * another channel's notifications.
     */
    public IntegerChannel integerChannel = new IntegerChannel();
    public TextChannel textChannel = new TextChannel();
    public ViewChannel viewChannel = new ViewChannel();
    public ProgressChannel progressChannel = new ProgressChannel();
    public ReadyChannel readyChannel = new ReadyChannel();
    public SignalChannel signalChannel = new SignalChannel();
    public UpdateChannel updateChannel = new UpdateChannel();
    public StateChannel stateChannel = new StateChannel();
    public CommandChannel commandChannel = new CommandChannel();
    public RequestChannel requestChannel = new RequestChannel();
    public DataChannel dataChannel = new DataChannel();
    public ClosedChannel closedChannel = new ClosedChannel();

    /**
     * Created on the first call; later calls return that same instance, so channels and their
     * observers are shared by all callers.
     */
    public static EventHub getInstance() {
        if (instance == null)
            instance = new EventHub();
        return instance;
    }
}
