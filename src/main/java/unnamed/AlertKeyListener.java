package unnamed;

// The alert dialogs treat keys as the progress dialogs do
class AlertKeyListener extends ProgressKeyListener {
}
