package com.telralix.clm.dto.model;

/**
 * What the server reports about a component.
 */
public interface ComponentInfo
{
}
