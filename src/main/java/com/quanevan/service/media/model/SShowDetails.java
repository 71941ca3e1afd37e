/*
 * Serializable show with the SShow fields plus its list of SShowItem resources.
 */
package com.quanevan.service.media.model;

import java.util.List;

/**
 * 作品详情：作品及其各项资源。
 */
public class SShowDetails extends SShow {
    public List<SShowItem> items;
}
