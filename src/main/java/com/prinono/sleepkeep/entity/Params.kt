/*
 * Declares a class with no fields or methods of its own.
 */
package com.prinono.sleepkeep.entity

class Params {
}
