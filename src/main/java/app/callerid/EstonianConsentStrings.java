package app.callerid;

final class EstonianConsentStrings extends BaseStrings.LanguageStrings {
    protected EstonianConsentStrings() {
        dataTitle = "Andmed";
        adPersonalizationTitle = "Reklaamide isikup\u00E4rastamine";
        adPersonalizationText = "Muutke kuvatavad reklaamid endale sobivaks.";
        deleteDataTitle = "Andmete ja sisu kustutamine";
        deleteDataText = "Eemaldage k\u00F5ik oma andmed ja sisu sellest rakendusest. NB! See l\u00E4htestab rakenduse ja kustutab k\u00F5ik andmed.";
        adPersonalizationDialogTitle = "Kohandada reklaame?";
        adPersonalizationDialogText = "J\u00E4tkates saate m\u00E4rkida oma eelistused, et teile kuvataks isikup\u00E4rastatud reklaame.";
        deleteDataDialogText = "Kas olete kindel? J\u00E4tkates kustutatakse k\u00F5ik andmed ja sisu. Me ei saa teile enam oma teenuseid pakkuda. Rakenduse edasi kasutamiseks peate reklaamidega n\u00F5ustuma.";
        deleteButton = "KUSTUTA";
        cancelButton = "T\u00DCHISTA";
        preparingAppText = "Rakenduse ettevalmistamine ...";
        preparingTermsText = "Tingimuste ettevalmistamine ...";
        thanksForDownloadText = "T\u00E4name rakenduse allalaadimise eest.";
        acceptTermsToUseText = "Rakenduse kasutamiseks n\u00F5ustuge j\u00E4rgnevate tingimustega.";
        noPersonalDataText = "Rakendus ei kogu andmeid, mida saab kasutada teie tuvastamiseks.";
        termsUpdatedText = "ELi uute m\u00E4\u00E4ruste t\u00F5ttu oleme uuendanud oma tingimusi.";
        reviewTermsText = "Tutvuge tingimustega ja n\u00F5ustuge, et j\u00E4tkata rakenduse kasutamist.";
        acceptTermsToContinueText = "N\u00F5ustuge tingimustega, et rakenduse edasi t\u00F6\u00F6taks.";
        retryButton = "Proovi uuesti";
        declineButton = "Keeldu";
        continueButton = "J\u00C4TKA";
        acceptText = "n\u00F5ustuge";
        // acceptButton takes acceptText's current value, so both show the same word; assigning
        // acceptText again later would not change acceptButton.
        acceptButton = acceptText;
    }
}
