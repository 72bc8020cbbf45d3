/*
 * Marker interface that every type looked up through ServiceLocator must extend.
 */
package service.api

interface Service2
