/*
 * Mutable holder for one issue's metadata, filled through setters and read back through getters or
 * toString. Eleven string fields fall into two groups. One group is issue identity and layout:
 * brand, directory, long and short descriptions, GUID and mibVersion. The other is catalogue data:
 * title, description, slug, assets URL and release time. There is no validation, and every field
 * stays null until its setter runs.
 */
package com.ixvelia.alvavex.model;

public final class IssueDescription {
    private String brand;
    private String directory;
    private String issueLongDescription;
    private String issueShortDescription;
    private String issueGuid;
    private String mibVersion;

    private String title;
    private String description;
    private String slug;
    private String baseAssetsUrl;
    private String releasedAt;

    public IssueDescription() {
    }

    /**
     * Brand, directory, both issue descriptions and mibVersion have setters only, so outside this
     * class they can be seen only through toString.
     */
    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setIssueLongDescription(String issueLongDescription) {
        this.issueLongDescription = issueLongDescription;
    }

    public void setIssueShortDescription(String issueShortDescription) {
        this.issueShortDescription = issueShortDescription;
    }

    public String getIssueGuid() {
        return issueGuid;
    }

    public void setIssueGuid(String issueGuid) {
        this.issueGuid = issueGuid;
    }

    public void setMibVersion(String mibVersion) {
        this.mibVersion = mibVersion;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getBaseAssetsUrl() {
        return baseAssetsUrl;
    }

    public void setBaseAssetsUrl(String baseAssetsUrl) {
        this.baseAssetsUrl = baseAssetsUrl;
    }

    public String getReleasedAt() {
        return releasedAt;
    }

    public void setReleasedAt(String releasedAt) {
        this.releasedAt = releasedAt;
    }

    @Override
    public String toString() {
        // The GUID is labelled issueGUID, the same spelling IssueModel uses for its database
        // column, although the field here is issueGuid.
        return "IssueDescription [brand=" + brand + ", directory=" + directory
                + ", issueLongDescription=" + issueLongDescription
                + ", issueShortDescription=" + issueShortDescription
                + ", issueGUID=" + issueGuid + ", mibVersion=" + mibVersion + ", title="
                + title + ", description=" + description + ", slug=" + slug
                + ", baseAssetsUrl=" + baseAssetsUrl + ", releasedAt="
                + releasedAt + "]";
    }
}
