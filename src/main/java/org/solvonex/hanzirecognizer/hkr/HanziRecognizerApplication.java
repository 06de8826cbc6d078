/*
 * Sets up the application for handwriting recognition: it builds the license checker for the
 * premium product and registers the downloadable recognition models with the resource registry.
 * There are eight ResourceInfo entries: four full archive descriptors registered under fixed keys
 * and four made by ResourceInfo.createResource and registered under their own names, all built
 * from downloadBase. Crash reports are announced with a toast.
 */
package org.solvonex.hanzirecognizer.hkr;

import org.acra.ReportingInteractionMode;
import org.solvonex.recognizer.RecognizerApplication;
import org.solvonex.recognizer.ResourceInfo;
import org.solvonex.recognizer.ResourceRegistry;
import org.solvonex.recognizer.billing.LicenseChecker;

import app.resources.generated.StringIdRes;

@org.acra.annotation.ReportsCrashes(mode = ReportingInteractionMode.TOAST)
public class HanziRecognizerApplication extends RecognizerApplication {

    /**
     * Base URL of the download host; the system property hr.download.url points it elsewhere, for
     * example at a local server. Read when the application object is made.
     */
    private final String downloadBase = System.getProperty("hr.download.url",
        "https://downloads.example/");

    /**
     * These fields follow downloadBase because instance fields initialize from top to bottom;
     * moved above it, they would concatenate null into their URLs.
     */
    private final ResourceInfo simplifiedModel = new ResourceInfo(
        "handwriting-zh_CN-full.model", "hr-simplified.zip",
        downloadBase + "hr-simplified.zip", 115000000L, 160 * 1024 * 1024L);

    private final ResourceInfo simplifiedCmpModel = new ResourceInfo(
        "handwriting-zh_CN-cmp.model", "hr-simplified-cmp.zip",
        downloadBase + "hr-simplified-cmp.zip", 100000000L, 143000000L);

    private final ResourceInfo traditionalModel = new ResourceInfo(
        "handwriting-zh_TW-full.model", "hr-traditional.zip",
        downloadBase + "hr-traditional.zip", 140000000L, 200 * 1024 * 1024L);

    private final ResourceInfo traditionalCmpModel = new ResourceInfo(
        "handwriting-zh_TW-cmp.model", "hr-traditional-cmp.zip",
        downloadBase + "hr-traditional-cmp.zip", 109000000L, 158000000L);

    /**
     * createResource takes the model file name and the base URL rather than a full archive URL.
     */
    private final ResourceInfo simplifiedFullAssets = ResourceInfo.createResource(
        "handwriting-zh_CN-full.model", downloadBase, 27000000L, 45000000L);

    private final ResourceInfo traditionalFullAssets = ResourceInfo.createResource(
        "handwriting-zh_TW-full.model", downloadBase, 53000000L, 53036000L);

    private final ResourceInfo simplifiedCmpAssets = ResourceInfo.createResource(
        "handwriting-zh_CN-cmp.model", downloadBase, 12000000L, 20000000L);

    private final ResourceInfo traditionalCmpAssets = ResourceInfo.createResource(
        "handwriting-zh_TW-cmp.model", downloadBase, 21000000L, 21015000L);

    @Override
    protected LicenseChecker createBilling() {
        // The premium product id is read from string resources and passed with the package name.
        return new LicenseChecker(getApplicationContext(), getPackageName(),
                getResources().getString(StringIdRes.premimum_product_id));
    }

    @Override
    protected void initStore(ResourceRegistry registry) {
        // The full archive models use fixed keys, while the asset resources below are keyed by
        // whatever getName returns.
        registry.register("hrSimplified", simplifiedModel);
        registry.register("hrTraditional", traditionalModel);
        registry.register("hrSimplifiedCmp", simplifiedCmpModel);
        registry.register("hrTraditionalCmp", traditionalCmpModel);
        registry.register(simplifiedFullAssets.getName(), simplifiedFullAssets);
        registry.register(simplifiedCmpAssets.getName(), simplifiedCmpAssets);
        registry.register(traditionalFullAssets.getName(), traditionalFullAssets);
        registry.register(traditionalCmpAssets.getName(), traditionalCmpAssets);
    }

}
