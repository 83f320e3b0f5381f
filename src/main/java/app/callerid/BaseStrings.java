package app.callerid;

import android.content.Context;

/**
 * The SDK's texts in the device language: Tagalog for "tl" and "fil", otherwise English
 * (Localization.StringSet). The consent texts (LanguageStrings) are Estonian for "et", otherwise
 * English.
 */
public class BaseStrings {

    public String unknownCaller = "Unknown caller";
    public String privateNumber = "Private number...";
    public String spamCaller = "Spam caller";
    public String defaultName = "Unknown caller";
    public String alternativeName = "Private number";
    public String spamName = "Spam caller";
    public String unknownName = "Unknown";
    public String missedCallTitle = "Missed call";
    public String callLogTitle = "Call log";
    public String adButtonText = "Install";
    public String welcomeText = "Welcome";
    public String welcomeTextAlternate = "Welcome to caller ID";
    public String descriptionText = "Please wait while the app gets ready. By continuing you accept the terms.";
    public String descriptionTextAlternate = "The app identifies callers for you. By continuing you accept the terms.";
    public String descriptionLink = "the terms";
    public String descriptionLinkAlternate = "the terms";
    public String statusText = "Preparing the app...";
    public String statusTextAlternate = "Preparing caller ID...";
    public String retryButtonText = "Retry";
    public String termsText = "Terms of use and privacy policy";

    public static BaseStrings getInstance(Context context) {
        String language = language(context);
        if ("tl".equals(language) || "fil".equals(language)) {
            return new TagalogStrings();
        }
        return new Localization.StringSet();
    }

    public static LanguageStrings getStrings(Context context) {
        if ("et".equals(language(context))) {
            return new EstonianConsentStrings();
        }
        return new LanguageStrings();
    }

    private static String language(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static class LanguageStrings {
        public String text = "Error: ## - try again.";
        public String dataTitle = "Data";
        public String adPersonalizationTitle = "Ad personalization";
        public String adPersonalizationText = "Make the ads you see fit you.";
        public String deleteDataTitle = "Delete data and content";
        public String deleteDataText = "Remove all your data and content from this app. This resets the app and deletes all data.";
        public String adPersonalizationDialogTitle = "Personalize ads?";
        public String adPersonalizationDialogText = "By continuing you can set your preferences so that you are shown personalized ads.";
        public String deleteDataDialogText = "Are you sure? Continuing deletes all data and content. We can no longer offer you our services. To keep using the app you must accept ads.";
        public String deleteButton = "DELETE";
        public String cancelButton = "CANCEL";
        public String preparingAppText = "Preparing the app ...";
        public String preparingTermsText = "Preparing the terms ...";
        public String thanksForDownloadText = "Thank you for downloading the app.";
        public String acceptTermsToUseText = "To use the app, accept the following terms.";
        public String noPersonalDataText = "The app collects no data that can be used to identify you.";
        public String termsUpdatedText = "Because of new EU rules we have updated our terms.";
        public String reviewTermsText = "Review the terms and accept them to keep using the app.";
        public String acceptTermsToContinueText = "Accept the terms for the app to keep working.";
        public String retryButton = "Retry";
        public String declineButton = "Decline";
        public String continueButton = "CONTINUE";
        public String acceptText = "accept";
        public String acceptButton = "ACCEPT";

        protected LanguageStrings() {
        }
    }
}
