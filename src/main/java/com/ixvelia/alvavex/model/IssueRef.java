/*
 * Pairs a reference id with a slug. IssueModel.linkVerticals matches the slug to a vertical, names
 * that vertical by the id and passes used on as its section break.
 */
package com.ixvelia.alvavex.model;

public final class IssueRef {
	
	final IssueModel owner;
	private String refId;
	private String refSlug;
	/**
	 * False until markUsed is called.
	 */
	boolean used;
	
	public IssueRef(IssueModel owner, String refId, String refSlug) {
		this.owner = owner;
		this.refId = refId;
		this.refSlug = refSlug;
		this.used = false;
	}

	public String getRefId() {
		return refId;
	}

    public String getRefSlug() {
        return refSlug;
    }

	public void markUsed() {
		used = true;
	}
}
