/*
 * Mutable holder for the details entered when creating a first-party account. Name, email and
 * password are lateinit and must all be assigned before equals, hashCode or toString runs. Zip
 * code, gender and birth year may stay null.
 */
package com.cylara.identity.model

public class FirstPartyAccountInfo {
    /**
     * Reading any lateinit field before it has been set throws
     * UninitializedPropertyAccessException. This includes the reads inside equals, hashCode and
     * toString.
     */
    public lateinit var firstName: String
    public lateinit var lastName: String
    public var zipCode: String? = null
    public var gender: String? = null
    public var birthYear: Int? = null
    public lateinit var email: String
    public lateinit var password: String

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FirstPartyAccountInfo) return false

        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (zipCode != other.zipCode) return false
        if (gender != other.gender) return false
        if (birthYear != other.birthYear) return false
        if (email != other.email) return false
        if (password != other.password) return false
        return true
    }

    /**
     * Hashes the same seven fields that equals compares, with nulls counted as 0, so equal
     * instances always produce equal hashes.
     */
    public override fun hashCode(): Int {
        var result = firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + (zipCode?.hashCode() ?: 0)
        result = 31 * result + (gender?.hashCode() ?: 0)
        result = 31 * result + (birthYear?.hashCode() ?: 0)
        result = 31 * result + email.hashCode()
        result = 31 * result + password.hashCode()
        return result
    }

    public override fun toString(): String =
        "FirstPartyAccountInfo(firstName=$firstName, lastName=$lastName, zipCode=$zipCode, " +
            "gender=$gender, birthYear=$birthYear, email=$email, password=$password)"
}
