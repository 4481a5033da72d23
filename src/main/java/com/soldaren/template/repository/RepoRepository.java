/*
 * Empty public class with no fields, constructors or methods.
 */
package com.soldaren.template.repository;

public class RepoRepository {
}
