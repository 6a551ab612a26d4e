/*
 * Named analytics metrics, each flagged as visible or hidden. fromName maps a name string back to
 * a constant by comparing it with toString. That works because the enum does not override
 * toString, so each string is the declared constant name.
 */
package com.garlerio.analytics.web.model;

public enum Metric {
    VisitByBrowserName              (true),
    VisitByRobot                    (true),
    VisitByBrowserVersion           (true),

    BounceRate                      (false),
    DomainImpressions               (true),
    EntryPages                      (true),
    ErrorCodes                      (true),
    ErrorPages                      (true),
    ExitPages                       (true),
    LocationContinent               (true),
    LocationCountry                 (true),
    LocationCity                    (true),
    OSCompany                       (true),
    OSVersion                       (true),
    PageImpressionPerVisit          (false),
    PageDepth                       (true),
    PageImpressions                 (false),
    PageVisitTime                   (true),
    VisitReferredBySite             (true),
    VisitReferredBySearchengine     (true),
    DirectVisit                     (false),
    GroupedVisit                    (true),
    RefererSearchWord               (true),
    RefererURL                      (true),
    Reloads                         (true),
    SingleError                     (true),
    SingleVisitPages                (true),
    VisitDuration                   (false),
    TopPages                        (true),
    TopPath                         (true),
    Visit                           (false),
    VisitorProvider                 (true),
    VisitorTLD                      (true);

    /**
     * Set once per constant. It is false for exactly six: BounceRate, PageImpressionPerVisit,
     * PageImpressions, DirectVisit, VisitDuration and Visit. It is true for every other constant.
     */
    private final boolean visible;

    Metric(boolean visible) {
        this.visible = visible;
    }

    public final boolean getVisible() {
        return visible;
    }

    /**
     * Exact, case-sensitive match, e.g. "TopPages" gives TopPages while "toppages" gives null; a
     * null name also yields null.
     */
    public static Metric fromName(final String name) {
        for (Metric metric : Metric.values()) {
            if (metric.toString().equals(name)) {
                return metric;
            }
        }
        return null;
    }
}
