/*
 * Exception subclass that carries only a message string and no cause.
 */
package services

class ServiceException(message: String) : Exception(message)
