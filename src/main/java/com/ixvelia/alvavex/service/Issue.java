/*
 * Holds one issue's catalogue fields, filled once by either constructor, plus a state that callers
 * change with setState. The IssueDescription constructor copies fields from a model object. The
 * JSON constructor reads snake_case keys and, when a store manager is registered, picks the
 * product id key that matches that store. Both constructors parse the release date and derive the
 * cover and thumbnail URLs by appending fixed file names to the base URL. ServiceRequestTask
 * builds issues from entitlement JSON and keeps only those for which isComplete returns true.
 */
package com.ixvelia.alvavex.service;

import com.ixvelia.alvavex.model.IssueDescription;
import com.ixvelia.alvavex.store.StoreRegistry;
import com.ixvelia.alvavex.util.AppUtils;
import com.ixvelia.alvavex.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Class representation of an issue in the magazine app. 
 */
public final class Issue {
	        private PurchaseType type = PurchaseType.SINGLE;
	        /**
	         * Starts as ISSUE_STATE_NONE; ServiceRequestTask moves complete entitlement issues to
	         * ISSUE_STATE_AVAILABLE.
	         */
	        private IssueState state = IssueState.ISSUE_STATE_NONE;
	        /**
	         * Stays null unless the JSON constructor finds a registered store manager of type
	         * AMAZON or GOOGLE_PLAY.
	         */
	        private String storeProductId = null;
	        private String baseUrl;
	        private String guid;
	        private String releasedAt;
	        private String content;
	        private String thumbnail;
	        private String slug;
	        private String title;
	        private String label;
	        private String description;
	        private String coverUrl;
	        private String thumbnailUrl;
	        private Date releaseDate;

	        public String getBaseUrl() {
	            return this.baseUrl;
			}

	        public String getStoreProductId() {
	            return storeProductId;
	        }

	        /**
	         * Content, thumbnail and store product id stay null for issues built from a
	         * description.
	         */
	        public Issue(IssueDescription item) {
	            this.baseUrl = item.getBaseAssetsUrl();
	            // Plain concatenation, so a base URL without a trailing slash runs straight into
	            // the file name, and a null base URL yields text starting with "null"; the URL
	            // getters guard against the latter.
	            this.coverUrl = this.baseUrl + "android_library_cover.jpg";
	            this.thumbnailUrl = this.baseUrl + "store_thumbnail.jpg";
	            this.title = item.getTitle();
	            this.releasedAt = item.getReleasedAt();
	            this.content = null;
	            this.thumbnail = null;
	            this.description = item.getDescription();
	            this.slug = item.getSlug();
	            this.guid = item.getIssueGuid();
	            this.releaseDate = parseDate(this.releasedAt);
	        }

	        /**
	         * The store branch only sets storeProductId, so its place before the field reads does
	         * not affect them.
	         */
	        public Issue(JSONObject issue) {
	        	if(StoreRegistry.hasManager()){
	    			switch (StoreRegistry.getManager().getStoreType()) {
						case AMAZON:
							this.storeProductId = AppUtils.optNonEmptyString(issue, "amazon_product_identifier");
							break;
						case GOOGLE_PLAY:
							this.storeProductId = AppUtils.optNonEmptyString(issue, "android_market_product_identifier");
							break;
						// Any other store type leaves storeProductId null.
						default:
							break;
	    			}
	        	}
	        	
	        	
	            this.baseUrl = AppUtils.optNonEmptyString(issue, "base_url");
	            this.title = AppUtils.optNonEmptyString(issue, "title");
	            this.releasedAt = AppUtils.optNonEmptyString(issue, "released_at");
	            this.content = AppUtils.optNonEmptyString(issue, "content");
	            this.thumbnail = AppUtils.optNonEmptyString(issue, "thumbnail");
	            this.description = AppUtils.optNonEmptyString(issue, "description");
	            this.slug = AppUtils.optNonEmptyString(issue, "slug");
	            this.guid = AppUtils.optNonEmptyString(issue, "guid");
	            this.releaseDate = parseDate(this.releasedAt);
	            this.coverUrl = this.baseUrl + "android_library_cover.jpg";
	            this.thumbnailUrl = this.baseUrl + "store_thumbnail.jpg";
	        }

	        /**
	         * Returns the current time when the input is null, empty or fails to parse, so the
	         * result is never null. A "yyyy-MM-dd" value is read from its start in the default
	         * time zone, and SimpleDateFormat.parse(String) ignores trailing text such as a time
	         * part.
	         */
	        private static Date parseDate(String inDate) {
	            Date parsed = new Date();
	            if (!(inDate == null || inDate.length() == 0)) {
	                // A new formatter per call keeps SimpleDateFormat, which is not thread-safe,
	                // from being shared between callers.
	                SimpleDateFormat resFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	                try {
	                    parsed = resFormat.parse(inDate);
	                } catch (ParseException e) {
	                    e.printStackTrace();
	                }
	            }
	            return parsed;
	        }

	        /**
	         * Only a null slug or guid counts as missing; empty strings pass. Each failing call
	         * logs a warning that names the title.
	         */
	        public boolean isComplete() {
	            boolean complete = true;
	            if (this.slug == null || this.guid == null) {
	                complete = false;
	            }
	            if (!complete) {
	                Logger.warn("ServicePlusIssue", "Issue not complete in publish - missing slug or guid for title: " + this.title);
	            }
	            return complete;
	        }

	        public String getSlug() {
	            return this.slug;
	        }

	        public String getTitle() {
				return this.title;
			}

			public String getReleasedAt() {
				return this.releasedAt;
			}

			public String getContent() {
				return this.content;
			}


			public String getDescription() {
				return this.description;
			}


			public String getGuid() {
				return this.guid;
			}

	        public IssueState getState() {
	            return this.state;
	        }

	        public void setState(IssueState state) {
	            this.state = state;
	        }

	        public String getCoverUrl() {
	            // The null check hides the "null"-prefixed URL that concatenation builds when no
	            // base URL was given.
	            return this.baseUrl == null ? null : this.coverUrl;
	        }

	        public String getThumbnailUrl() {
	            return this.baseUrl == null ? null : this.thumbnailUrl;
	        }

	        /**
	         * Prints coverUrl even when the base URL is null. It also prints the raw thumbnail
	         * field rather than thumbnailUrl, so the output can differ from the getters.
	         */
	        @Override
	        public String toString() {
	            StringBuffer buffer = new StringBuffer();
	            buffer.append("title[released_at, content, cover, thumbnail, description, guid, slug, base_url]=" + this.title);
	            buffer.append("[" + this.releasedAt + ",");
	            buffer.append(this.content + ",");
	            buffer.append(this.coverUrl + ",");
	            buffer.append(this.thumbnail + ",");
	            buffer.append(this.description + ",");
	            buffer.append(this.guid + ",");
	            buffer.append(this.slug + ",");
	            buffer.append(this.baseUrl + "]");
	            return buffer.toString();
	        }

	        /**
	         * Setting the guid to null makes isComplete fail.
	         */
	        public void setGuid(String guid) {
	            this.guid = guid;
	        }

	        public Date getReleaseDate() {
	            return this.releaseDate;
	        }

}
