package com.itextpdf.licensekey.validators;

import com.itextpdf.licensekey.LicenseKeyException;
import com.itextpdf.licensekey.LicenseKeyLicensee;
import com.itextpdf.licensekey.LicenseKeyProduct;
import com.itextpdf.licensekey.LicenseKeyProductFeature;
import com.itextpdf.licensekey.LicenseKeyTags;
import com.itextpdf.licensekey.util.Base64;
import com.itextpdf.licensekey.util.CertificateWorker;
import com.itextpdf.licensekey.util.CollectionUtil;
import com.itextpdf.licensekey.util.InfoExtraction;
import com.itextpdf.licensekey.util.UTF8;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * This class is responsible for all license verification activities, which are specific to iText 7.
 */
public class LicenseKey7Validator extends AbstractLicenseKeyValidator {

    static {
        // Registration runs once, when the class is loaded. Each call pairs plugin namespaces with
        // the event ids they report under. If the kernel ContextManager is absent, the call does
        // nothing.
        registerEventContext(CollectionUtil.asList("com.itextpdf.dito"), CollectionUtil.asList("com.itextpdf.dito"));
        registerEventContext(CollectionUtil.asList("com.duallab.pdf2data"), CollectionUtil.asList("com.duallab.pdf2data"));
        registerEventContext(CollectionUtil.asList("com.itextpdf.typography"), CollectionUtil.asList("com.itextpdf.typography"));
        registerEventContext(CollectionUtil.asList("com.itextpdf.indexer", "com.itextpdf.ocr", "com.itextpdf.search",
                "com.itextpdf.ocrplus"), CollectionUtil.asList("com.itextpdf.indexer", "com.itextpdf.ocr",
                        "com.itextpdf.search", "com.itextpdf.ocrplus"));
        registerEventContext(CollectionUtil.asList("com.itextpdf.pdfrender"), CollectionUtil.asList("com.itextpdf.pdfrender"));
        // The layout namespace reports under the core "com.itextpdf" id plus typography, not under
        // its own name.
        registerEventContext(CollectionUtil.asList("com.itextpdf.layout"), CollectionUtil.asList("com.itextpdf", "com.itextpdf.typography"));
        registerEventContext(CollectionUtil.asList("com.itextpdf.html2pdf"),
                CollectionUtil.asList("com.itextpdf.html2pdf", "com.itextpdf.typography"));
    }

    /**
     * Creates a new instance of {@link LicenseKey7Validator}.
     * @param worker the worker that loads the certificates for the validator
     */
    public LicenseKey7Validator(CertificateWorker worker) {
        super(worker);
    }

    /** {@inheritDoc}
     */
    @Override
    public void checkLicense(LicenseKeyProduct loadingProduct) throws LicenseKeyException {
        // pdfCalligraph and pdfHtml skip their own check only when the call chain is recognised as
        // coming from the dito namespace. A null product always goes on to the full check.
        if (loadingProduct != null &&
                ("pdfCalligraph".equals(loadingProduct.getProductName()) || "pdfHtml".equals(loadingProduct.getProductName())) &&
                isCalledFromDito()) {
            return;
        }
        super.checkLicense(loadingProduct);
    }

    /**
     * Extracts the licensee info from the element.
     * @param referenceElement the element where to find the info
     * @return an instance of {@link LicenseKeyLicensee}
     */
    @Override
    protected LicenseKeyLicensee extractLicensee(Element referenceElement) {
        // Arguments are positional and must follow the constructor order. The two nulls fill slots
        // this license format does not carry.
        return new LicenseKeyLicensee(
                InfoExtraction.getLicenseElementTagValue(referenceElement, "name"),
                InfoExtraction.getLicenseElementTagValue(referenceElement, "email", true),
                InfoExtraction.getLicenseElementTagValue(referenceElement, "company"),
                null,
                InfoExtraction.getLicenseAttribute(referenceElement, "expire", true),
                InfoExtraction.getLicenseElementTagValue(referenceElement, "key"),
                InfoExtraction.getLicenseElementTagValue(referenceElement, "producer"),
                null,
                InfoExtraction.getLicenseElementTagValue(referenceElement, "licensetype"),
                InfoExtraction.getLicenseElementTagValue(referenceElement, "deploymenttype"),
                InfoExtraction.getLicenseElementTagValue(referenceElement, "version"),
                InfoExtraction.getLicenseElementTagValue(referenceElement, "access"),
                InfoExtraction.getLicenseElementTagValue(referenceElement, "secret")
        );
    }

    /**
     * Returns all the info about the loaded licensee.
     * @param loadedLicensee loaded licensee
     * @param validLicenseeWasLoaded equals to true if valid licensee was loaded
     * @param loadedLicenseExpired equals to true if loaded licensee was expired
     * @return the string array to return
     */
    @Override
    protected String[] getLicenseeInfo(LicenseKeyLicensee loadedLicensee, boolean validLicenseeWasLoaded, boolean loadedLicenseExpired) {
        if (validLicenseeWasLoaded) {
            // A standalone license is rejected here even though it loaded as valid.
            if ("standalone".equals(loadedLicensee.getType())) {
                throw new LicenseKeyException("This is a standalone license and an only be used in the standalone application.");
            }
            String emailEncoded = null;
            if (loadedLicensee.getEmail() != null && loadedLicensee.getEmail().trim().length() > 0) {
                // The encoded form is the first character followed by Base64 of the UTF-8 bytes of
                // the whole address. For example, "ab" gives "a" + "YWI=" = "aYWI=". An empty or
                // whitespace-only email leaves this null.
                emailEncoded = loadedLicensee.getEmail().substring(0, 1) +
                        Base64.encodeBytes(UTF8.getBytes(loadedLicensee.getEmail()));
            }
            // An empty version string defaults to "7.0".
            String version = loadedLicensee.getVersion().equals("") ? "7.0" : loadedLicensee.getVersion();

            // Callers read this array by index, so the order of entries must not change.
            return new String[]{
                    loadedLicensee.getName(),
                    loadedLicensee.getEmail(),
                    loadedLicensee.getCompany(),
                    loadedLicensee.getKey(),
                    loadedLicensee.getProducerLine(),
                    emailEncoded,
                    version,
                    String.valueOf(loadedLicenseExpired).toLowerCase(),
                    loadedLicensee.getType(),
                    loadedLicensee.getAccess(),
                    loadedLicensee.getSecret()
            };
        } else {
            // The expired flag only chooses which message is thrown; both cases fail.
            throw new LicenseKeyException(loadedLicenseExpired ? "Loaded License has expired." : "License file not loaded.");
        }
    }

    /**
     * Compares two licensees.
     * @param loadingLicensee the licensee of the product we're trying to load
     * @param loadedLicensee the currently loaded licensee
     */
    @Override
    protected void compareLicenseeInfo(LicenseKeyLicensee loadingLicensee, LicenseKeyLicensee loadedLicensee) {
        // Expire date and key are not compared here, so licensees that differ only in those fields
        // pass this step.
        compareLicenseInfoEntry(loadingLicensee.getName(), loadedLicensee.getName());
        compareLicenseInfoEntry(loadingLicensee.getEmail(), loadedLicensee.getEmail());
        compareLicenseInfoEntry(loadingLicensee.getCompany(), loadedLicensee.getCompany());
        compareLicenseInfoEntry(loadingLicensee.getType(), loadedLicensee.getType());
        compareLicenseInfoEntry(loadingLicensee.getDeploymentType(), loadedLicensee.getDeploymentType());
        compareLicenseInfoEntry(loadingLicensee.getVersion(), loadedLicensee.getVersion());
        compareLicenseInfoEntry(loadingLicensee.getProducerLine(), loadedLicensee.getProducerLine());
        compareLicenseInfoEntry(loadingLicensee.getAccess(), loadedLicensee.getAccess());
        compareLicenseInfoEntry(loadingLicensee.getSecret(), loadedLicensee.getSecret());
    }

    /**
     * Maps product info to the array of parameters.
     * @param product product to map
     * @return the array of parameters
     */
    @Override
    protected String[] getProductInfo(LicenseKeyProduct product) {
        return new String[]{
                product.getProductName(),
                product.getMajor(),
                product.getMinor(),
                product.getType(),
                product.getExpireDate(),
                product.getPlatform()
        };
    }

    /**
     * Forms string with licensee signature details.
     * @param licensee licensee that contains signature details
     * @return signature details
     */
    @Override
    protected String formLicenseeSignatureString(LicenseKeyLicensee licensee) {
        // This string must match, byte for byte, the one the signature was made over. Reordering
        // fields or changing the fixed prefix breaks verification. A null field is concatenated as
        // "null".
        return "iTextRulez"
                + licensee.getName()
                + licensee.getEmail()
                + licensee.getCompany()
                + licensee.getExpireDate()
                + licensee.getKey()
                + licensee.getProducerLine()
                + licensee.getType()
                + licensee.getVersion()
                + licensee.getAccess()
                + licensee.getSecret();
    }

    /**
     * Forms string with product signature details.
     * @param product product that contains signature details
     * @param licensee licensee that contains signature details
     * @return signature details
     */
    @Override
    protected String formProductSignature(LicenseKeyProduct product, LicenseKeyLicensee licensee) {
        // Only the licensee's email and type enter the product signature, together with the
        // product fields.
        String signature =
                "iTextRulez"
                + licensee.getEmail()
                + product.getProductName()
                + product.getMajor()
                + product.getMinor()
                + product.getType()
                + product.getExpireDate()
                + product.getPlatform()
                + licensee.getType();
        // Feature names are appended in iteration order with no separator, so that order is part
        // of the signed string.
        for (LicenseKeyProductFeature lkpf : product.getProductFeatures()) {
            signature += lkpf.getName();
        }
        return signature;
    }

    /**
     * Allows additional activities with the newly loaded license in the current config.
     */
    @Override
    protected void beforeValidLicenseLoaded() {
        // Clears the kernel's cached version, so it is rebuilt from the license being loaded.
        resetKernelVersion();
    }

    /**
     * Allows additional activities with the loaded license.
     */
    @Override
    protected void afterValidLicenseLoaded(LicenseKeyLicensee licenseKeyLicensee, Collection<? extends LicenseKeyProduct> licenseKeyProducts) {
        // The license counts as volume if the licensee type or any product type is a volume type.
        boolean hasVolumeLicense = LicenseKeyTags.VOLUME_TYPES.contains(licenseKeyLicensee.getType());

        for (LicenseKeyProduct product : licenseKeyProducts) {
            hasVolumeLicense = LicenseKeyTags.VOLUME_TYPES.contains(product.getType()) || hasVolumeLicense;
        }

        // The counter update is attempted only for volume licenses. If it fails, the whole load
        // fails.
        if (hasVolumeLicense && !updateVolumeCounter()) {
            throw new LicenseKeyException("The 'itext-licensekey-volume' library is required for your license type, but it is missing or outdated. Please add or update this library. If you have any questions, contact our support team: https://support.example/support.");
        }
    }

    /**
     * Compares deployment types of the licensee and the product.
     * @param product product to check
     * @param licensee licensee to check
     * @throws LicenseKeyException if licensee and product deployment types are different
     */
    @Override
    protected void checkProductCompatibility(LicenseKeyProduct product, LicenseKeyLicensee licensee) {
        // An empty deployment type on either side matches anything. Only two non-empty, differing
        // values are rejected.
        if (product.getDeploymentType().length() > 0 && licensee.getDeploymentType().length() > 0
                && !product.getDeploymentType().equals(licensee.getDeploymentType())) {
            throw new LicenseKeyException("The deployment types must be the same for every add-on and iText core license.");
        }
    }

    /**
     * Updates volume counter info through reflection.
     * Invokes class com.itextpdf.licensekey.VolumeCounterLoader method update().
     * @return {@code false} if something went wrong
     */
    private static boolean updateVolumeCounter() {
        try {
            // This probe fails when the kernel has no event counter. That case ends in false, just
            // as a missing loader class does.
            Class.forName("com.itextpdf.kernel.counter.EventCounter");
            Class<?> counterLoader = Class.forName("com.itextpdf.licensekey.VolumeCounterLoader");
            Method hook = counterLoader.getDeclaredMethod("update");
            hook.setAccessible(true);
            // update is static, so it is invoked with a null receiver.
            hook.invoke(null);
            return hook != null;
        } catch (Exception any) {
            // the absence of method isn't a problem, the information about it will be given outside the method
        }
        return false;
    }

    /**
     * Resets kernel version information through reflection.
     * Invokes class com.itextpdf.kernel.Version method atomicSetVersion(com.itextpdf.kernel.Version).
     */
    private void resetKernelVersion() {
        String version = "com.itextpdf.kernel.Version";
        Class<?> kernelVersion = null;
        try {
            kernelVersion = Class.forName(version);

            Method method;
            // The parameter type is the Version class itself, looked up reflectively.
            method = kernelVersion.getDeclaredMethod("atomicSetVersion", kernelVersion);
            method.setAccessible(true);
            // The cast passes null as the single argument, rather than as a null varargs array.
            method.invoke(null, (Object) null);
        } catch (Exception any) {
            // if the class was found, fall back to clearing the field directly
            if (kernelVersion != null) {
                try {
                    Field f;
                    // This fallback sets the static field directly. It runs only when the class
                    // exists but the setter call failed.
                    f = kernelVersion.getDeclaredField("version");
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (Exception e) {
                    LoggerFactory.getLogger(getClass()).error("Unable to reset kernel version in iText 7. The information in it may not represent actual info of load license.");
                }
            }
        }
    }

    /**
     * Transfer the information about the contexts of product and the plugin to the context manager of iText Core.
     * Invokes class com.itextpdf.kernel.counter.ContextManager method registerGenericContext(Collection, Collection).
     * @param namespace the information about the contexts of the plugin
     * @param eventId the information about the contexts of the product
     */
    private static void registerEventContext(Collection<String> namespace, Collection<String> eventId) {
        // Declared outside the try, so the catch can tell a missing class apart from a failed
        // registration.
        Class<?> contextManager = null;
        try {
            contextManager = Class.forName("com.itextpdf.kernel.counter.ContextManager");
            Method method;
            // getInstance is invoked without setAccessible, so it must be reachable as declared.
            method = contextManager.getDeclaredMethod("getInstance");
            Object parent = method.invoke(null);
            method = contextManager.getDeclaredMethod("registerGenericContext", Collection.class, Collection.class);
            method.setAccessible(true);
            method.invoke(parent,  namespace, eventId);
        } catch (Exception any) {
            // a missing class is silently ignored; if the class was found but registration failed, give some info
            if (contextManager != null) {
                LoggerFactory.getLogger(LicenseKey7Validator.class).error("Unable to register event context. Event counter may throw more events than expected.");
            }
        }
    }

    /**
     * Checks if the current call came from dito plugin through reflection trick with {@link com.itextpdf.kernel.counter.ContextManager}.
     * Allows html2PDF or PDF Calligraph product to get to the top of the stack trace of the current thread
     * and then use reflection to get its namespace through context manager. If the value equals to the string "com.itextpdf.dito", then the call came from Dito plugin.
     * @return {@code false} if something went wrong and the call didn't come from Dito plugin
     */
    private static boolean isCalledFromDito() {
        Class<?> contextManager = null;
        try {
            contextManager = Class.forName("com.itextpdf.kernel.counter.ContextManager");
            Method method = contextManager.getDeclaredMethod("getInstance");
            Object cmInstance = method.invoke(null);
            method = contextManager.getDeclaredMethod("getRecognisedNamespace", String.class);
            method.setAccessible(true);
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // Walks from the outermost caller inward. The first frame with a recognised namespace
            // decides the result. Reaching this validator first means no recognised caller
            // precedes it.
            for(int i = stack.length - 1; i >= 0; --i) {
                if (LicenseKey7Validator.class.getName().equals(stack[i].getClassName())) {
                    return false;
                }
                String namespace = (String)method.invoke(cmInstance, stack[i].getClassName());
                if (namespace != null) {
                    // Only the dito namespace returns true. Any other recognised namespace returns
                    // false.
                    return namespace.equals("com.itextpdf.dito");
                }
            }

        } catch (Exception any) {
            // the absence of method isn't a problem, the information about it will be given outside the method
        }
        return false;
    }
}
