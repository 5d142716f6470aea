package com.cylara.identity.android.activity

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavArgument
import androidx.navigation.NavType
import androidx.navigation.fragment.NavHostFragment
import com.cylara.identity.android.R
import com.cylara.identity.android.databinding.ActivityIdentityBinding
import com.cylara.identity.android.ext.asNavDeepLink
import com.cylara.identity.android.integration.CloseOrigin
import com.cylara.identity.android.integration.IdentityArgs
import com.cylara.identity.android.integration.IdentityContract
import com.cylara.identity.android.integration.IdentityResult
import com.cylara.identity.deeplink.DeeplinkParser
import com.cylara.identity.model.IdentityFlow
import com.cylara.identity.service.ProfileDataSource

/**
 * Hosts the identity screens. [IdentityContract] starts it with IdentityArgs (or a deep link); the
 * flow picks the first screen, and each screen receives the args under "IDENTITY_ARGS". A password
 * reset link opens the create-new-password screen.
 */
class IdentityActivity : AppCompatActivity() {

    private lateinit var binding: ActivityIdentityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.IdentityTheme)
        super.onCreate(savedInstanceState)
        binding = ActivityIdentityBinding.bind(layoutInflater.inflate(R.layout.activity_identity, null))
        setContentView(binding.root)

        // After a restore the NavController brings back its own graph and back stack.
        if (savedInstanceState == null) {
            setUpNavigation()
        }
    }

    private fun setUpNavigation() {
        val args = IdentityContract.getArgs(intent)
        val navHost = binding.navHostFragment?.getFragment<NavHostFragment>()
            ?: supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val navController = navHost.navController
        val graph = navController.navInflater.inflate(R.navigation.identity_nav_graph)
        graph.setStartDestination(
            when (args.flow) {
                IdentityFlow.LANDING_PAGE -> R.id.landingFragment
                IdentityFlow.LOGIN -> R.id.loginFragment
                IdentityFlow.CREATE_ACCOUNT -> R.id.createAccountFragment
            }
        )
        // Each screen the flow reaches, not only the first, reads the args as its default argument.
        graph.forEach { it.addArgument("IDENTITY_ARGS", NavArgument.Builder().setType(NavType.ParcelableType(IdentityArgs::class.java)).setDefaultValue(args).build()) }
        navController.setGraph(graph, Bundle().apply { putParcelable("IDENTITY_ARGS", args) })

        DeeplinkParser.parse(intent?.dataString).asNavDeepLink()?.let { (destination, destinationArgs) ->
            navController.navigate(destination, destinationArgs)
        }
    }

    /**
     * Closes the screens. A close the flow makes by itself follows a sign-in, and a registration or
     * a new password leaves a session that the user closes from the success screen: either way it
     * reports [IdentityResult.Authenticated]. Otherwise it reports nothing, which the contract
     * reads as unauthenticated.
     */
    fun animateOut(closedBy: CloseOrigin) {
        if (closedBy == CloseOrigin.AUTOMATIC || ProfileDataSource().isAuthenticated) {
            setResult(Activity.RESULT_OK, IdentityContract.makeResultIntent(IdentityResult.Authenticated))
        }
        finish()
        overridePendingTransition(0, android.R.anim.fade_out)
    }
}
