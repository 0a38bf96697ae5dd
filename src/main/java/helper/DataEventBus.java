/*
 * Declares empty event types inside one holder class. None carries fields, so the class of a
 * posted event is the whole message.
 */
package helper;

public class DataEventBus
{

    public static class FavouritePDFEvent
    {
    }

    public static class ToggleGridViewOn
    {
    }

    public static class SortListEvent
    {
    }

    public static class AddRecentPdf
    {
    }

    public static class DeleteRecentPdfEvent
    {
    }

    public static class ClearRecentPdfEvent
    {
    }

    public static class PermanentlyDeleteEvent
    {
    }

    public static class RenamePdfEvent
    {
    }
}
